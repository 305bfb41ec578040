/*
 * Shows the app's barcode history in a list with two tabs, one for scanned results and one for
 * created ones, both read from the HistoryData singleton. The list is rebuilt on every resume and
 * every tab switch by setupViewRecyclerView, which picks a list by the isTabScan flag and installs
 * a new adapter. Each row is bound by the inner view holder, which picks an icon, title and type
 * label from the zxing parsed result, and a tap on a row opens DetailActivity for that result.
 * onCreateView must run before onResume so the recycler view field is set when the first list
 * loads.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;

import java.util.List;

public class HistoryFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private HistoryAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * Starts true, so the scanned list is shown first; it is not saved, so a new instance of this
     * fragment always opens on the scanned list.
     */
    private boolean isTabScan = true;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        setupMenu(view);

        mRecyclerView = view.findViewById(R.id.history_list_recycler);
        mTabLayout = view.findViewById(R.id.tab_layout);
        // Tabs are told apart by comparing their label with the two string resources, so a tab
        // whose text matches neither leaves the flag and the list unchanged; the layout's tab
        // labels must use exactly those strings.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("HistoryFragment", "onTabSelected call with tabid:" + tab.getText());
                if (tab.getText().toString().equals(getString(R.string.history_scan_tab))) {
                    isTabScan = true;
                    setupViewRecyclerView();
                } else if (tab.getText().toString().equals(getString(R.string.history_create_tab))) {
                    isTabScan = false;
                    setupViewRecyclerView();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Only the layout manager is set here; the first adapter is attached in onResume, which
        // runs after this method.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    /**
     * Configures the shared top bar for this screen: the back control is hidden with INVISIBLE,
     * which keeps its space in the layout, while the right button is removed with GONE; the back
     * click handler would finish the hosting activity.
     */
    private void setupMenu(View view) {
        ConstraintLayout backButtonConstraint = view.findViewById(R.id.back_button_constraint);
        backButtonConstraint.setOnClickListener((View clickedView) -> {
            getActivity().finish();
        });

        backButtonConstraint.setVisibility(View.INVISIBLE);

        TextView titleMenuTextView = view.findViewById(R.id.title_text_view_menu);
        titleMenuTextView.setText(R.string.history_title);

        ImageView giftMenuImageView = view.findViewById(R.id.gift_menu);

        Button rightButton = view.findViewById(R.id.accept_button);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViewRecyclerView();
    }

    /**
     * Fetches the current tab's list and wraps it in a fresh adapter on each call, so history
     * added on other screens appears once this fragment resumes.
     */
    private void setupViewRecyclerView() {
        List<BarcodeResult> barcodeResultsList;
        if (isTabScan) {
            barcodeResultsList = HistoryData.getInstance(getActivity()).getListScanned();
            mAdapter = new HistoryAdapter(barcodeResultsList);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            barcodeResultsList = HistoryData.getInstance(getActivity()).getListCreated();
            mAdapter = new HistoryAdapter(barcodeResultsList);
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
        Log.d("HistoryFragment", "isTabScan=" + isTabScan);
    }

    /**
     * One instance per visible row; the holder registers itself as the row's click listener, and
     * mBarcodeResult is replaced on every bind, so a tap opens the result currently shown in that
     * row.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIconTypeImageView;
        private TextView mTitle, mTypeBarcode;
        private BarcodeResult mBarcodeResult;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            mIconTypeImageView = itemView.findViewById(R.id.history_icon_type_image_view);
            mTitle = itemView.findViewById(R.id.history_title_barcode_text_view);
            mTypeBarcode = itemView.findViewById(R.id.history_type_barcode_text_view);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the icon, title and type label by parsed result type. SMS, email and address book
         * titles take element [0]; an email without a recipient or a contact without a name gets
         * an empty title.
         */
        private void onBinding(BarcodeResult barcodeResult) {
            // Kept so onClick can pass the same result to DetailActivity.
            mBarcodeResult = barcodeResult;
            // Each branch casts the parsed result to the class for its type; any type other than
            // the four handled ones, such as a URI or product, falls to the plain text branch.
            ParsedResultType type = mBarcodeResult.getParsedResult().getType();
            if (type == ParsedResultType.WIFI) {
                mIconTypeImageView.setImageResource(R.drawable.wifi);
                mTitle.setText(((WifiParsedResult) mBarcodeResult.getParsedResult()).getSsid());
                mTypeBarcode.setText(R.string.wi_fi);
            } else if (type == ParsedResultType.SMS) {
                mIconTypeImageView.setImageResource(R.drawable.sms);
                mTitle.setText(((SMSParsedResult) mBarcodeResult.getParsedResult()).getNumbers()[0]);
                mTypeBarcode.setText(R.string.sms);
            } else if (type == ParsedResultType.EMAIL_ADDRESS) {
                mIconTypeImageView.setImageResource(R.drawable.email);
                String[] tos = ((EmailAddressParsedResult) mBarcodeResult.getParsedResult()).getTos();
                mTitle.setText(tos != null && tos.length > 0 ? tos[0] : null);
                mTypeBarcode.setText(R.string.email);
            } else if (type == ParsedResultType.ADDRESSBOOK) {
                mIconTypeImageView.setImageResource(R.drawable.vcard);
                String[] names = ((AddressBookParsedResult) mBarcodeResult.getParsedResult()).getNames();
                mTitle.setText(names != null && names.length > 0 ? names[0] : null);
                mTypeBarcode.setText(R.string.address_book);
            } else {
                mIconTypeImageView.setImageResource(R.drawable.ic_text);
                // Text longer than 12 characters is cut to its first 12 with "..." appended. A
                // 15-character text shows 12 characters plus "..."; a text of exactly 12 is shown
                // whole.
                if (mBarcodeResult.getText().length() > 12)
                    mTitle.setText(mBarcodeResult.getText().substring(0, 12) + "...");
                else mTitle.setText(mBarcodeResult.getText());
                mTypeBarcode.setText(R.string.text);
            }
        }

        @Override
        public void onClick(View v) {
            // Builds the detail screen's intent from the result stored by the last onBinding call.
            Intent intent = DetailActivity.newIntent(getActivity(), mBarcodeResult);
            startActivity(intent);
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so its item count and rows follow that list
     * object.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryFragment.HistoryViewHolder> {

        private List<BarcodeResult> mBarcodeResultsList;

        public HistoryAdapter(List<BarcodeResult> barcodeResultsList) {
            mBarcodeResultsList = barcodeResultsList;
        }

        @NonNull
        @Override
        public HistoryFragment.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates against the parent with attachToRoot false, so the row gets RecyclerView
            // layout params while RecyclerView itself adds the view.
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.history_recycler_item_view, parent, false);
            return new HistoryFragment.HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryFragment.HistoryViewHolder holder, int position) {
            // Position runs from 0 to getItemCount() minus one, so it indexes inside the list as
            // it is at bind time.
            holder.onBinding(mBarcodeResultsList.get(position));
        }

        @Override
        public int getItemCount() {
            return mBarcodeResultsList.size();
        }
    }

}
