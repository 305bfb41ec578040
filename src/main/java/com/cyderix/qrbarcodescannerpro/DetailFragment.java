/*
 * Shows one scanned barcode result and offers actions for it. onCreateView reads the BarcodeResult
 * from the arguments and copies its text to the clipboard when auto-copy is on. It then picks a
 * layout and a main-button action from the parsed type: Wi-Fi, URI, address book, email, SMS, or
 * plain text for anything else. A two-column grid of extra actions is filled from the result's
 * action list, and an interstitial ad starts loading. Intents built here go through laucherIntent,
 * and a shared busy flag blocks repeated taps. Address-book results become a contact
 * insert-or-edit intent, with type strings mapped through parallel lookup tables.
 */
package com.cyderix.qrbarcodescannerpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;
import com.cyderix.qrbarcodescannerpro.Wifi.WifiConfigManager;
import com.cyderix.qrbarcodescannerpro.enums.ActionType;
import com.cyderix.qrbarcodescannerpro.util.Contents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the serialized result and onCreateView reads it
     * back.
     */
    public static final String ARG_RESULT = "ARG_CONTENT";
    /**
     * Created on the first setupRecyclerView call; later calls only ask it to redraw.
     */
    private ActionAdapter mActionAdapter;
    private BarcodeResult mBarcodeResult;
    private RecyclerView mRecyclerView;
    private FrameLayout mResultMainFrameLayout;

    /**
     * Parsed type of the result, set in onCreateView before setupMainViewResult branches on it to
     * choose the layout and main action.
     */
    private ParsedResultType mType;


    private ImageView mTypeResultImageView;
    private TextView mTypeResultTextView;
    private Button mMainActionButton;
    /**
     * Sentinel that doToContractType returns when a type string is null or matches no table entry.
     * Callers add a type extra only when the result is zero or more.
     */
    private final static int NO_TYPE = -1;

    private TextView mNetworkNameTextView;
    private TextView mPasswordTextView;
    private TextView mEncryptionTextView;
    private TextView mIsHiddenTextView;

    /**
     * Last loaded interstitial. It is set in onAdLoaded and set back to null when a load fails, so
     * the gift icon shows an ad only when a load has succeeded.
     */
    private InterstitialAd mInterstitialAd;

    private TextView emailTextView;
    private TextView titleEmailTextView;
    private TextView messageEmailTextView;

    private TextView smsPhoneNumberTextView;
    private TextView smsMessageTextView;
    private TextView mTextResult;

    /**
     * Set by the main action and by search/share taps so that repeated taps do not launch the same
     * intent twice; onResume clears it once the user comes back, and a launch that opened nothing
     * clears it at once. The text copy button and the COPY grid action ignore it.
     */
    private boolean isProccessing = false;
    /**
     * Reads the auto-copy preference from the AppSettingsData instance on every call; onCreateView
     * calls it once each time the view is built.
     */
    private boolean getIsAutoCopy() {
        AppSettingsData appSettingsData = AppSettingsData.getInstance(getActivity());
        return appSettingsData.getIsAutoCopy();
    }

    /**
     * The result travels in the arguments bundle as a Serializable. The framework keeps the
     * arguments when it recreates the fragment, so onCreateView can always read them back.
     */
    public static DetailFragment newInstance(BarcodeResult barcodeResult) {
        
        Bundle args = new Bundle();
        DetailFragment detailFragment = new DetailFragment();
        args.putSerializable(ARG_RESULT, barcodeResult);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        isProccessing = false;
    }

    /**
     * Wires the shared toolbar. Back finishes the host activity, the title shows the result
     * string, the gift icon shows an ad, and the accept button is hidden on this screen.
     */
    private void setupMenu(View view) {

        ConstraintLayout constraintLayout = view.findViewById(R.id.back_button_constraint);
        constraintLayout.setOnClickListener(clicked -> {
            getActivity().finish();
        });

        TextView textView = view.findViewById(R.id.title_text_view_menu);
        textView.setText(R.string.result);

        ImageView giftMenu = view.findViewById(R.id.gift_menu);
        // The ad is shown only if one is loaded, then a new load starts either way. The new ad
        // replaces mInterstitialAd only when its callback arrives.
        giftMenu.setOnClickListener(clicked -> {
            if(mInterstitialAd != null) {
                mInterstitialAd.show(getActivity());
            }
            setInterstitialAd();
        });

        Button acceptButton = view.findViewById(R.id.accept_button);
        acceptButton.setVisibility(View.GONE);
    }

    /**
     * Loads an interstitial asynchronously using the ad unit id from resources. Until a callback
     * fires, mInterstitialAd keeps its earlier value. Runs from onCreateView and after each gift
     * tap.
     */
    private void setInterstitialAd() {
        final String IDAD = getString(R.string.admod_interstitial_id);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getContext(), IDAD, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;

                // Each full-screen callback only passes through to the super implementation; no
                // state here changes on show or dismiss.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Setting the field to null makes the gift icon skip showing until a later load
                // succeeds.
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // Precondition: the fragment must come from newInstance, because the result is read from
        // the arguments without any check.
        mBarcodeResult = (BarcodeResult) getArguments().getSerializable(ARG_RESULT);

        // With auto-copy on, the raw result text goes to the clipboard as soon as the view is
        // built. This runs again whenever the view is recreated.
        if(getIsAutoCopy()) {
            ClipboardManager clipboardManager = ContextCompat.getSystemService(getContext(), ClipboardManager.class);
            ClipData clipData = ClipData.newPlainText(null, mBarcodeResult.getText());
            clipboardManager.setPrimaryClip(clipData);

            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }

        // mType must be assigned before setupMainViewResult runs, since that method branches only
        // on this field.
        mType = mBarcodeResult.getParsedResult().getType();

        setupMenu(view);

        mMainActionButton = view.findViewById(R.id.main_result_action_button);
        mResultMainFrameLayout = view.findViewById(R.id.create_main_frame_layout);
        mTypeResultImageView = view.findViewById(R.id.type_create_image_view);
        mTypeResultTextView = view.findViewById(R.id.type_create_text_view);

        // Passing false lets the parsed type choose the layout; true would force the plain-text
        // layout for every type.
        setupMainViewResult(false);

        mRecyclerView = view.findViewById(R.id.action_list_recycler_view);
        // Two columns of action cells. The adapter is built on the first call and only refreshed
        // after that.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        setupRecyclerView();
        // The first ad load starts with the view, so the gift icon may have an ad ready by the
        // time it is tapped.
        setInterstitialAd();

        return view;
    }

    /**
     * Dispatches to one filler method per type. Each filler inflates its own layout into
     * mResultMainFrameLayout and sets the main button's text and listener. Types not listed, and
     * any call with overrideType true, fall through to doActionForText. For example, a WIFI result
     * with false goes to doActionForWifi; with true it is shown as text.
     */
    private void setupMainViewResult(boolean overrideType) {
        if(mType == ParsedResultType.WIFI && !overrideType) {
            doActionForWifi();
        } else if(mType == ParsedResultType.URI && !overrideType) {
            doActionForUri();
        } else if(mType == ParsedResultType.ADDRESSBOOK && !overrideType) {
            doActionForAddressBook();
        } else if(mType == ParsedResultType.EMAIL_ADDRESS && !overrideType) {
            doActionForEmailAddress();
        } else if(mType == ParsedResultType.SMS && !overrideType) {
            doActionForSms();
        } else {
            doActionForText();
        }
    }

    /**
     * Starts the intent. Where no installed activity can handle it, the case is logged and the
     * busy flag cleared, since no screen opened whose return would clear it.
     */
    private void laucherIntent(Intent launchIntent) {
        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException ignored) {
            isProccessing = false;
            Log.w(DetailFragment.class.getSimpleName(),
                    getString(R.string.nothing_available_to_handle) + launchIntent);
        }
    }

    @SuppressLint("SetTextI18n")
    private void doActionForWifi() {

        // The type label resource comes from the result itself; the icon is fixed per branch.
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.wifi);

        // The cast relies on mType being WIFI, which setupMainViewResult checked before calling
        // here.
        WifiParsedResult wifiParsedResult = ((WifiParsedResult) mBarcodeResult.getParsedResult());
        mMainActionButton.setText(R.string.connect_to_wifi);
        // On tap, the busy flag is set, a toast is shown, and the Wi-Fi configuration task is
        // started. The system Wi-Fi settings screen then opens; returning from it lets onResume
        // clear the flag.
        mMainActionButton.setOnClickListener(clicked -> {
            if(isProccessing) {
                return;
            }
            isProccessing = true;
            
            // WifiManager is fetched from the application context, as Android asks, so the service
            // does not hold on to the activity.
            Context wifiContext = getActivity().getApplicationContext();
            Activity activity = getActivity();
            WifiManager wifiManager = (WifiManager) wifiContext.getSystemService(Context.WIFI_SERVICE);
            // On a device without a Wi-Fi service, only a warning is logged and nothing is
            // configured or launched.
            if (wifiManager == null) {
                Log.w(DetailActivity.class.getSimpleName(),
                        getString(R.string.no_wifi_manager_available_from_device));
                return;
            }

            // The click listener already runs on the main thread, so runOnUiThread executes this
            // toast at once rather than queueing it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), getString(R.string.wifi_changing_network), Toast.LENGTH_SHORT).show();
                }
            });

            // Runs on AsyncTask's thread pool rather than the default serial executor. The network
            // change happens off the main thread and is not queued behind other serial tasks; the
            // settings screen opens without waiting for it.
            new WifiConfigManager(wifiManager)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new WifiParsedResult[]{wifiParsedResult});

            // Go to Wi-Fi settings
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            laucherIntent(intent);
        });


        // Inflated without a parent and attached by addView, so the layout's root gets default
        // frame layout parameters rather than ones resolved at inflate time.
        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.network_result, null, false);
        mResultMainFrameLayout.addView(resultItens);

        // The views are looked up through the frame, where the inflated network layout now sits.
        mNetworkNameTextView = mResultMainFrameLayout.findViewById(R.id.network_name_text_view);
        mPasswordTextView = mResultMainFrameLayout.findViewById(R.id.password_text_view);
        mEncryptionTextView = mResultMainFrameLayout.findViewById(R.id.encryption_textview);
        mIsHiddenTextView = mResultMainFrameLayout.findViewById(R.id.is_hidden_text_view);

        mNetworkNameTextView.setText(wifiParsedResult.getSsid());
        mPasswordTextView.setText(wifiParsedResult.getPassword());
        mEncryptionTextView.setText(wifiParsedResult.getNetworkEncryption());
        // The hidden-network flag is shown as a localized yes or no rather than as a boolean.
        mIsHiddenTextView.setText(getString(wifiParsedResult.isHidden() ? R.string.yes : R.string.no));
    }

    @SuppressLint("SetTextI18n")
    private void doActionForUri() {
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.chain);

        // The cast relies on setupMainViewResult having seen the URI type.
        URIParsedResult uriParsedResult = ((URIParsedResult) mBarcodeResult.getParsedResult());
        mMainActionButton.setText(R.string.go_to_url);
        mMainActionButton.setOnClickListener(clicked -> {
            if(isProccessing) {
                return;
            }
            isProccessing = true;
            
            String uri = uriParsedResult.getURI();
            if (uri.startsWith("HTTP://")) {
                uri = "http" + uri.substring(4);
            } else if (uri.startsWith("HTTPS://")) {
                uri = "https" + uri.substring(5);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            laucherIntent(intent);
        });


        // URI results show their raw text in the shared text layout, which also sets mTextResult.
        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.text_result, null, false);
        mResultMainFrameLayout.addView(resultItens);
        mTextResult = mResultMainFrameLayout.findViewById(R.id.text_creation_edit_text);
        mTextResult.setText(mBarcodeResult.getText());
    }

    @SuppressLint("SetTextI18n")
    private void doActionForAddressBook() {
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.vcard);

        AddressBookParsedResult addressBookParsedResult = ((AddressBookParsedResult) mBarcodeResult.getParsedResult());
        mMainActionButton.setText(R.string.add_to_contact);
        mMainActionButton.setOnClickListener(clicked -> {
            if(isProccessing) {
                return;
            }
            isProccessing = true;
            
            // Only the first address and its type are passed on, because the contact intent
            // carries a single postal address. A null or empty array gives null, which putExtra
            // later drops.
            String[] addresses = addressBookParsedResult.getAddresses();
            String address = addresses == null || addresses.length < 1 ? null : addresses[0];
            String[] addressTypes = addressBookParsedResult.getAddressTypes();
            String addressType = addressTypes == null || addressTypes.length < 1 ? null : addressTypes[0];
            // Arguments are positional and must follow addContact's parameter order; several are
            // adjacent String arrays that the compiler cannot tell apart.
            addContact(addressBookParsedResult.getNames(),
                    addressBookParsedResult.getNicknames(),
                    addressBookParsedResult.getPronunciation(),
                    addressBookParsedResult.getPhoneNumbers(),
                    addressBookParsedResult.getPhoneTypes(),
                    addressBookParsedResult.getEmails(),
                    addressBookParsedResult.getEmailTypes(),
                    addressBookParsedResult.getNote(),
                    addressBookParsedResult.getInstantMessenger(),
                    address,
                    addressType,
                    addressBookParsedResult.getOrg(),
                    addressBookParsedResult.getTitle(),
                    addressBookParsedResult.getURLs(),
                    addressBookParsedResult.getBirthday(),
                    addressBookParsedResult.getGeo());
        });


        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.text_result, null, false);
        mResultMainFrameLayout.addView(resultItens);
        mTextResult = mResultMainFrameLayout.findViewById(R.id.text_creation_edit_text);
        mTextResult.setText(mBarcodeResult.getText());
    }

    private void doActionForEmailAddress() {
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.email);

        // The cast relies on the EMAIL_ADDRESS type chosen in setupMainViewResult.
        EmailAddressParsedResult emailAddressParsedResult = ((EmailAddressParsedResult) mBarcodeResult.getParsedResult());
        mMainActionButton.setText(R.string.send_email);
        mMainActionButton.setOnClickListener(clicked -> {
            if(isProccessing) {
                return;
            }
            isProccessing = true;
            
            // The tap hands over every recipient, CC and BCC, although the screen shows only the
            // first recipient.
            sendEmail(emailAddressParsedResult.getTos(),
                    emailAddressParsedResult.getCCs(),
                    emailAddressParsedResult.getBCCs(),
                    emailAddressParsedResult.getSubject(),
                    emailAddressParsedResult.getBody());
        });


        // Becomes true when the first recipient, the subject or the body is missing. The button is
        // then hidden, while the fields still show empty text. For example, a result with an
        // address and body but no subject hides the button.
        boolean buttonDisable = false;

        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.email_result, null, false);
        mResultMainFrameLayout.addView(resultItens);

        emailTextView = mResultMainFrameLayout.findViewById(R.id.email_text_view);
        titleEmailTextView = mResultMainFrameLayout.findViewById(R.id.title_email_text_view);
        messageEmailTextView = mResultMainFrameLayout.findViewById(R.id.message_email_text_view);
        if(emailAddressParsedResult.getTos() == null || emailAddressParsedResult.getTos().length == 0) {
            emailTextView.setText("");
            buttonDisable = true;
        } else {
            // Only the first recipient is displayed.
            emailTextView.setText(emailAddressParsedResult.getTos()[0]);
        }

        if(emailAddressParsedResult.getSubject() == null) {
            titleEmailTextView.setText("");
            buttonDisable = true;
        } else {
            titleEmailTextView.setText(emailAddressParsedResult.getSubject());
        }

        if(emailAddressParsedResult.getBody() == null) {
            messageEmailTextView.setText("");
            buttonDisable = true;
        } else {
            messageEmailTextView.setText(emailAddressParsedResult.getBody());
        }

        if(buttonDisable) {
            mMainActionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The main button here copies the current contents of mTextResult, not the original result
     * text. It does not check the busy flag, and it changes its label to the copied string plus
     * "!". That label stays until the view is rebuilt.
     */
    private void doActionForText() {
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.ic_text);

        mMainActionButton.setText(R.string.copy);
        mMainActionButton.setOnClickListener(clicked -> {
            ClipboardManager clipboardManager = ContextCompat.getSystemService(getContext(), ClipboardManager.class);
            // mTextResult is assigned further down in this same method, before any tap can reach
            // this listener.
            ClipData clipData = ClipData.newPlainText(null, mTextResult.getText());
            clipboardManager.setPrimaryClip(clipData);

            mMainActionButton.setText(getString(R.string.copied) + "!");
        });


        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.text_result, null, false);
        mResultMainFrameLayout.addView(resultItens);
        mTextResult = mResultMainFrameLayout.findViewById(R.id.text_creation_edit_text);
        mTextResult.setText(mBarcodeResult.getText());
    }

    private void doActionForSms() {
        mTypeResultTextView.setText(mBarcodeResult.getTypeToStringNameRes());
        mTypeResultImageView.setImageResource(R.drawable.sms);

        // The cast relies on the SMS type checked by setupMainViewResult.
        SMSParsedResult smsParsedResult = ((SMSParsedResult) mBarcodeResult.getParsedResult());
        mMainActionButton.setText(R.string.send_sms);
        mMainActionButton.setOnClickListener(clicked -> {
            if(isProccessing) {
                return;
            }
            isProccessing = true;
            
            // Only the first number is used; the parsed result is expected to carry at least one.
            sendSMS(smsParsedResult.getNumbers()[0], smsParsedResult.getBody());
        });

        View resultItens = LayoutInflater.from(getActivity()).inflate(R.layout.sms_result, null, false);
        mResultMainFrameLayout.addView(resultItens);

        smsPhoneNumberTextView = mResultMainFrameLayout.findViewById(R.id.sms_phone_number_text_view);
        smsMessageTextView = mResultMainFrameLayout.findViewById(R.id.sms_message_text_view);

        // The display shows the same first number that a tap would send to.
        smsPhoneNumberTextView.setText(smsParsedResult.getNumbers()[0]);
        smsMessageTextView.setText(smsParsedResult.getBody());
    }

    /**
     * Can be called again to refresh the grid. The first call builds the adapter from
     * mBarcodeResult, which must already be set.
     */
    public void setupRecyclerView() {
        if(mActionAdapter == null) {
            mActionAdapter = new ActionAdapter();
            mRecyclerView.setAdapter(mActionAdapter);
        } else {
            mActionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter over the result's action list. The list reference is taken once, in the
     * constructor, so a later refresh redraws only that same list object.
     */
    private class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {
        private final List<ActionType> actionList;

        public ActionAdapter() {
            actionList = mBarcodeResult.getActionList();
        }

        @NonNull
        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ActionViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public void onBindViewHolder(@NonNull ActionViewHolder viewHolder, int i) {

            // Each position binds exactly one ActionType; the holder stores it so taps read it
            // later.
            viewHolder.bindingDataAction(actionList.get(i));
        }

        @Override
        public int getItemCount() {
            return actionList.size();
        }

    }

    /**
     * One grid cell. The whole constraint layout is the tap target, and a recycled holder can be
     * rebound to another action, so onClick reads mActionType at tap time.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ConstraintLayout mConstraintLayout;
        private final ImageView mImageView;
        private final TextView mTextView;
        private ActionType mActionType;

        public ActionViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
            super(inflater.inflate(R.layout.action_button_result_detail, viewGroup, false));

            mConstraintLayout = itemView.findViewById(R.id.action_button);
            mImageView = itemView.findViewById(R.id.icon_action_recycler);
            mTextView = itemView.findViewById(R.id.text_action_recycler);

            mConstraintLayout.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        private void bindingDataAction(ActionType actionType) {
            mActionType = actionType;
            if(mActionType == ActionType.COPY) {
                mTextView.setText(R.string.copy);
                mImageView.setImageResource(R.drawable.ic_copy);

            } else if (mActionType == ActionType.SEARCH) {
                mTextView.setText(R.string.search);
                mImageView.setImageResource(R.drawable.ic_search);
            } else if (mActionType == ActionType.SHARE) {
                mTextView.setText(R.string.share);
                mImageView.setImageResource(R.drawable.share);
            }

        }

        @Override
        public void onClick(View v) {
            // COPY copies the original result text rather than the shown text, ignores the busy
            // flag, and shows a toast.
            if (mActionType == ActionType.COPY) {
                ClipboardManager clipboardManager = ContextCompat.getSystemService(getContext(), ClipboardManager.class);
                ClipData clipData = ClipData.newPlainText(null, mBarcodeResult.getText());
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(getActivity().getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
            } else if (mActionType == ActionType.SEARCH) {
                if(isProccessing) {
                    return;
                }
                isProccessing = true;
                
                // The flag is overwritten with Search's return value. A false result frees the
                // buttons at once; a true one keeps them blocked until onResume.
                isProccessing = SearchEngineManager.Search(getActivity(), mBarcodeResult.getText());
            } else if (mActionType == ActionType.SHARE) {
                if(isProccessing) {
                    return;
                }
                isProccessing = true;
                
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mBarcodeResult.getText());
                // The subject is the action type's string form, not the scanned content.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mActionType.toString());
                shareIntent.setType("text/plain");

                laucherIntent(shareIntent);

                // This toast appears after the launch attempt, whether or not an app handled the
                // share.
                Toast.makeText(getActivity().getApplicationContext(), R.string.choose_type_to_share, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parallel lookup table: entry i maps to entry i of PHONE_TYPE_VALUES. Order matters because
     * doToContractType returns the first prefix match; for example, "fax" maps to TYPE_FAX_WORK.
     */
    private static final String[] PHONE_TYPE_STRINGS = {
            "home",
            "work",
            "mobile",
            "fax",
            "pager",
            "main",
    };

    /**
     * Must keep the same length and order as PHONE_TYPE_STRINGS, since lookups index both arrays
     * with one counter.
     */
    private static final int[] PHONE_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,
            ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
    };

    /**
     * Postal type names, paired by index with ADDRESS_TYPE_VALUES.
     */
    private static final String[] ADDRESS_TYPE_STRINGS = {
            "home",
            "work"
    };

    private static final int[] ADDRESS_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
    };

    /**
     * Email type names, paired by index with EMAIL_TYPE_VALUES; the two arrays must stay the same
     * length.
     */
    private static final String[] EMAIL_TYPE_STRINGS = {
            "home",
            "work",
            "mobile"
    };

    private static final int[] EMAIL_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.Email.TYPE_HOME,
            ContactsContract.CommonDataKinds.Email.TYPE_WORK,
            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
    };

    /**
     * Builds an "smsto:" URI. For example, number "12345" gives "smsto:12345".
     */
    final void sendSMS(String number, String message) {
        sendSMSFromUri("smsto:" + number, message);
    }

    /**
     * The body goes in the "sms_body" extra only when it is non-empty; compose_mode is always set
     * to true.
     */
    private void sendSMSFromUri(String uri, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        putExtra(intent, "sms_body", body);
        intent.putExtra("compose_mode", true);
        laucherIntent(intent);
    }

    /**
     * Each address array is added only when it is non-null and has entries. Subject and body go
     * through putExtra, which skips null or empty values.
     */
    final void sendEmail(String[] tos, String[] ccs, String[] bccs, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        if (tos != null && tos.length != 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
        }
        if (ccs != null && ccs.length != 0) {
            intent.putExtra(Intent.EXTRA_CC, ccs);
        }
        if (bccs != null && bccs.length != 0) {
            intent.putExtra(Intent.EXTRA_BCC, bccs);
        }
        putExtra(intent, Intent.EXTRA_SUBJECT, subject);
        putExtra(intent, Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        laucherIntent(intent);
    }

    /**
     * Builds an insert-or-edit contact intent. Only the first name is used, and each field is
     * added only when present. Phones and emails are indexed by the key tables in Contents, and
     * fields without a dedicated extra go in as data rows.
     */
    private void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                            String[] phoneTypes, String[] emails, String[] emailTypes, String note, String instantMessenger,
                            String address, String addressType, String org, String title, String[] urls, String birthday, String [] geo) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);

        if (phoneNumbers != null) {
            // The count is capped by the key table. If PHONE_KEYS had three entries and the card
            // had five numbers, only the first three would be added.
            int max = Math.min(phoneNumbers.length, Contents.PHONE_KEYS.length);
            for (int i = 0; i < max; i++) {
                putExtra(intent, Contents.PHONE_KEYS[i], phoneNumbers[i]);
                // phoneTypes may be shorter than phoneNumbers. A missing or unrecognized type
                // leaves that number without a type extra.
                if (phoneTypes != null && i < phoneTypes.length) {
                    int type = toPhoneContractType(phoneTypes[i]);
                    if (type >= 0) {
                        intent.putExtra(Contents.PHONE_TYPE_KEYS[i], type);
                    }
                }
            }
        }

        if (emails != null) {
            // Same capping as for phones, using the email key tables in Contents.
            int max = Math.min(emails.length, Contents.EMAIL_KEYS.length);
            for (int i = 0; i < max; i++) {
                putExtra(intent, Contents.EMAIL_KEYS[i], emails[i]);
                if (emailTypes != null && i < emailTypes.length) {
                    int type = toEmailContractType(emailTypes[i]);
                    if (type >= 0) {
                        intent.putExtra(Contents.EMAIL_TYPE_KEYS[i], type);
                    }
                }
            }
        }

        // Data rows carry fields that have no dedicated Insert extra: the first non-empty URL, the
        // birthday, and the first non-empty nickname.
        ArrayList<ContentValues> data = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                if (url != null && !url.isEmpty()) {
                    ContentValues row = new ContentValues(2);
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Website.URL, url);
                    data.add(row);
                    // The break keeps only the first usable URL; later ones are dropped.
                    break;
                }
            }
        }
        if (birthday != null) {
            ContentValues row = new ContentValues(3);
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            // The birthday string is passed unchanged as the event start date.
            row.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            data.add(row);
        }
        if (nicknames != null) {
            for (String nickname : nicknames) {
                if (nickname != null && !nickname.isEmpty()) {
                    ContentValues row = new ContentValues(3);
                    row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                    row.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
                    data.add(row);
                    // As with URLs, only the first non-empty nickname is kept.
                    break;
                }
            }
        }
        // The DATA extra is attached only when at least one row was built.
        if (!data.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }

        // Each note part is prefixed with a newline, and substring(1) drops the first one. For
        // example, note "hi" with geo {"1.5","2.5"} builds "\nhi\n1.5,2.5", which becomes
        // "hi\n1.5,2.5". Geo is used only when it has at least two entries.
        StringBuilder aggregatedNotes = new StringBuilder();
        if (note != null) {
            aggregatedNotes.append('\n').append(note);
        }
        if (geo != null && geo.length >= 2) {
            aggregatedNotes.append('\n').append(geo[0]).append(',').append(geo[1]);
        }
        if (aggregatedNotes.length() > 0) {
            putExtra(intent, ContactsContract.Intents.Insert.NOTES, aggregatedNotes.substring(1));
        }
        // A handle starting with "xmpp:" is tagged with the Jabber protocol and stripped of that
        // five-character prefix, so "xmpp:user" becomes "user". Any other non-empty handle is
        // passed with no protocol.
        if (instantMessenger != null && instantMessenger.startsWith("xmpp:")) {
            intent.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
            intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger.substring(5));
        } else {
            putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        }
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
        // A postal type is added only for a recognized type string; otherwise the address carries
        // no type.
        if (addressType != null) {
            int type = toAddressContractType(addressType);
            if (type >= 0) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, type);
            }
        }
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
        laucherIntent(intent);
    }

    /**
     * Drops null and empty values, so an absent field never produces an extra.
     */
    private static void putExtra(Intent intent, String key, String value) {
        if (value != null) {
            if (!value.isEmpty()) {
                intent.putExtra(key, value);
            }
        }
    }

    private static int toPhoneContractType(String typeString) {
        return doToContractType(typeString, PHONE_TYPE_STRINGS, PHONE_TYPE_VALUES);
    }

    private static int toEmailContractType(String typeString) {
        return doToContractType(typeString, EMAIL_TYPE_STRINGS, EMAIL_TYPE_VALUES);
    }

    private static int toAddressContractType(String typeString) {
        return doToContractType(typeString, ADDRESS_TYPE_STRINGS, ADDRESS_TYPE_VALUES);
    }

    /**
     * Returns the value paired with the first table entry that the string starts with, trying each
     * entry as written and then in upper case. For example, "homefax" matches "home"; "WORK"
     * matches "work"; "Work" matches neither and returns NO_TYPE.
     */
    private static int doToContractType(String typeString, String[] stringValues, int[] intValues) {
        if (typeString == null) {
            return NO_TYPE;
        }
        for (int i = 0; i < stringValues.length; i++) {
            String stringValue = stringValues[i];
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, where rules
            // such as Turkish dotted i could change the letters.
            if (typeString.startsWith(stringValue) || typeString.startsWith(stringValue.toUpperCase(Locale.ENGLISH))) {
                return intValues[i];
            }
        }
        return NO_TYPE;
    }

}
