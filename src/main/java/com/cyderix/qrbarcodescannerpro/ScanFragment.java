/*
 * Scans barcodes from the back camera with CameraX. Each resume binds a preview and an analysis
 * use case. When the analyzer finds a code, the callback saves it to history, beeps, opens the
 * detail screen and unbinds the camera, so scanning stops until the next onResume binds it again.
 * A gallery button lets the user pick an image, which onActivityResult decodes and handles the
 * same way. A transparent SurfaceView above the preview gets corner brackets drawn once its size
 * is known. The torch state lives in isOnFlash, survives recreation through the saved bundle and
 * is reapplied on every binding, while banner and interstitial ads load alongside.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ScanFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "ScanFragment";

    /**
     * Request code for the detail screen; onActivityResult has no branch for it, so returning from
     * that screen only runs the interstitial step at the end.
     */
    private static final int REQUEST_DETAIL = 161;
    private static final int REQUEST_SELECT_IMAGE = 1000;
    private static final String STORE_IS_ON_FLASH = "STORE_IS_ON_FLASH";

    /**
     * Wanted torch state, flipped by the flash button and reapplied by bindCameraPreview after
     * each binding.
     */
    private boolean isOnFlash = false;
    private Button mChooseGalleryButton, mFlashStatusButton;
    /**
     * Set in onAttach and cleared in onDetach; used for ad initialization and for the camera error
     * toast.
     */
    private Context mContext;


    private AdView mBannerAdsView;
    /**
     * Null until a load succeeds and reset to null when one fails; callers check it before
     * showing.
     */
    private InterstitialAd mInterstitialAd;

    private PreviewView previewView;
    /**
     * Created once per view in onCreateView and resolved in startCamera, which adds a new listener
     * to it on every resume.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private BeepManager beepManager;
    /**
     * Null until the first binding completes and replaced on each later one; the flash button
     * ignores taps while it is null.
     */
    private Camera camera;

    private TextView cameraHintTextView;

    /**
     * Drawing state used only by DrawFocusRect; holder belongs to the overlay surface and is
     * locked there for each redraw.
     */
    private Canvas canvas;
    private Paint paint;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState always writes this key, so the default of true only applies to a
        // bundle that lacks it. Only the flag is restored; bindCameraPreview switches the torch
        // back on from it.
        if (savedInstanceState != null) {
            isOnFlash = savedInstanceState.getBoolean(STORE_IS_ON_FLASH, true);
        }

        beepManager = new BeepManager(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the torch flag is kept; the camera is bound again from onResume rather than
        // restored.
        outState.putBoolean(STORE_IS_ON_FLASH, isOnFlash);
        super.onSaveInstanceState(outState);
    }

    public ScanFragment() {
    }

    public static ScanFragment newInstance() {
        ScanFragment fragment = new ScanFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan, container, false);

        setupMenu(v);

        previewView = v.findViewById(R.id.camera_previewView);

        mChooseGalleryButton = v.findViewById(R.id.choose_gallery_button);
        // Opens a chooser for any image type; the picked image comes back to onActivityResult
        // under REQUEST_SELECT_IMAGE.
        mChooseGalleryButton.setOnClickListener(e -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_IMAGE);
        });

        mFlashStatusButton = v.findViewById(R.id.flash_status_button);
        mFlashStatusButton.setOnClickListener(e -> {
            // Does nothing until bindCameraPreview has assigned camera. The flag flips before
            // the flash-unit check, so on a camera without flash it still toggles while the label
            // stays on "none".
            if (camera == null) {
                return;
            }
            isOnFlash = !isOnFlash;
            if (!camera.getCameraInfo().hasFlashUnit()) {
                mFlashStatusButton.setText(R.string.flash_none);
                return;
            }
            if (isOnFlash) {
                camera.getCameraControl().enableTorch(true);
                mFlashStatusButton.setText(R.string.flash_on);

            } else {
                camera.getCameraControl().enableTorch(false);
                mFlashStatusButton.setText(R.string.flash_off);
            }
        });

        cameraHintTextView = v.findViewById(R.id.camera_hint_text_view);
        cameraHintTextView.setText(R.string.focus_barcode_into_area);

        surfaceView = v.findViewById(R.id.overlay);
        // Places the overlay surface above the window, camera preview included, so the brackets
        // stay visible over it.
        surfaceView.setZOrderOnTop(true);

        holder = surfaceView.getHolder();
        // A transparent format lets the CLEAR fill in DrawFocusRect show the preview through
        // everything but the brackets.
        holder.setFormat(PixelFormat.TRANSPARENT);
        // With this fragment as callback, surfaceChanged draws the brackets once the surface has
        // its size.
        holder.addCallback(this);

        // The provider is fetched asynchronously; startCamera waits for this future before
        // binding.
        cameraProviderFuture = ProcessCameraProvider.getInstance(getContext().getApplicationContext());

        // The initialization status is ignored; the ad requests below are made without waiting for
        // it.
        MobileAds.initialize(mContext, initializationStatus -> {

        });

        //Setup Banner
        mBannerAdsView = v.findViewById(R.id.banner_ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdsView.loadAd(adRequest);

        //Setup Interstitial
        setInterstitialAd();

        return v;
    }

    private void setupMenu(View v) {
        ConstraintLayout backButton = v.findViewById(R.id.back_button_constraint);
        backButton.setOnClickListener(e -> getActivity().finish());
        backButton.setVisibility(View.INVISIBLE);

        TextView title = v.findViewById(R.id.title_text_view_menu);
        title.setText(R.string.app_name);

        // Shows an interstitial if one is loaded, then requests a fresh one whether or not
        // anything was shown.
        ImageView giftMenuView = v.findViewById(R.id.gift_menu);
        giftMenuView.setOnClickListener(e -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(getActivity());
            }
            setInterstitialAd();
        });

        Button menuAcceptButton = v.findViewById(R.id.accept_button);
        menuAcceptButton.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding here restarts scanning after the detail screen closes, because a found code
        // unbinds every use case.
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the image picker result is decoded here; every other request code skips straight to
        // the ad step.
        if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // IOException covers an image that cannot be read and NotFoundException an
                        // image with no decodable code; both end in the same toast.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                        Result resultOfImage = QRCodeImageAnalyzer.getResultFromImageBitmap(bitmap);

                        //add to history
                        BarcodeResult barcodeResult = new BarcodeResult(resultOfImage);
                        HistoryData.getInstance(getActivity()).addBarcodeResult(barcodeResult, true);

                        Intent intent = DetailActivity.newIntent(getContext(), barcodeResult);
                        startActivityForResult(intent, REQUEST_DETAIL);

                    } catch (IOException | NotFoundException e) {
                        Toast.makeText(getActivity(), R.string.not_found_q_r_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.canceled, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after every result, canceled ones and the detail screen included, and a new ad is
        // requested right after.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(getActivity());
        }

        setInterstitialAd();
    }

    private void startCamera() {
        // The listener runs on the main thread once the provider is ready, or right away if it
        // already is.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // Clears any earlier binding, such as the one from the previous resume, before
                // binding fresh use cases.
                cameraProvider.unbindAll();

                bindCameraPreview(cameraProvider);

            } catch (ExecutionException | InterruptedException e) {
                Toast.makeText(mContext.getApplicationContext(), getString(R.string.error_start_camera), Toast.LENGTH_SHORT).show();
            }
        }, ContextCompat.getMainExecutor(getActivity()));
    }

    private void bindCameraPreview(@NonNull ProcessCameraProvider cameraProvider) {
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        try {

            // The analyzer runs on the main thread, so the found callback can start the detail
            // activity and unbind directly.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getActivity()),
                    new QRCodeImageAnalyzer(new QRCodeFoundListener() {
                        @Override
                        public void onQRCodeFound(Result result) {
                            BarcodeResult barcodeResult = new BarcodeResult(result);
                            HistoryData.getInstance(getActivity()).addBarcodeResult(barcodeResult, true);
                            Intent intent = DetailActivity.newIntent(getContext(), barcodeResult);
                            beepManager.playBeepSoundAndVibrate();
                            startActivityForResult(intent, REQUEST_DETAIL);
                            // Stops analysis so later frames cannot report the same code again;
                            // onResume binds the camera again.
                            cameraProvider.unbindAll();
                        }

                        @Override
                        public void qrCodeNotFound() {
                        }
                    }, getActivity().getWindowManager().getDefaultDisplay().getRotation()));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Binds to this fragment's lifecycle, so CameraX starts and stops the camera with it; both
        // use cases share the back camera.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
        // A new binding starts with the torch off, so a torch that was on is switched on again;
        // otherwise the button keeps its layout text unless there is no flash unit.
        if (!camera.getCameraInfo().hasFlashUnit()) {
            mFlashStatusButton.setText(R.string.flash_none);
        } else if (isOnFlash) {
            camera.getCameraControl().enableTorch(true);
            mFlashStatusButton.setText(R.string.flash_on);
        }
    }

    private void setInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; mInterstitialAd keeps its old value until onAdLoaded or
        // onAdFailedToLoad replaces it.
        InterstitialAd.load(
                getContext(),
                getString(R.string.admod_interstitial_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        // Only a failure to show is logged; the other callbacks just call the
                        // superclass.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Log.i(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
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
                        // Clearing the reference makes the next show attempt skip rather than
                        // reuse the old ad.
                        mInterstitialAd = null;
                        Log.i(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Clears the overlay and draws four L-shaped corners along its edges, with each arm a quarter
     * of that side. On a 1080 by 1920 surface the horizontal arms run 270 pixels and the vertical
     * arms 480. The stroke of 15 is centered on the edge, so about half of it falls outside the
     * surface.
     */
    private void DrawFocusRect(int color) {
        canvas = holder.lockCanvas();
        // Erases the previous brackets so a size change does not leave old lines behind.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(15);

        canvas.drawLine(0, 0, surfaceView.getWidth() / 4, 0, paint);           // Top left
        canvas.drawLine(0, 0, 0, surfaceView.getHeight() / 4, paint);

        canvas.drawLine(surfaceView.getWidth(), 0, surfaceView.getWidth() - (surfaceView.getWidth() / 4), 0, paint);          // Top right
        canvas.drawLine(surfaceView.getWidth(), 0, surfaceView.getWidth(), surfaceView.getHeight() / 4, paint);

        canvas.drawLine(0, surfaceView.getHeight(), 0, surfaceView.getHeight() - (surfaceView.getHeight() / 4), paint);     // Bottom left
        canvas.drawLine(0, surfaceView.getHeight(), surfaceView.getWidth() / 4, surfaceView.getHeight(), paint);

        canvas.drawLine(surfaceView.getWidth(), surfaceView.getHeight(), surfaceView.getWidth(), surfaceView.getHeight() - (surfaceView.getHeight() / 4), paint);  // Bottom right
        canvas.drawLine(surfaceView.getWidth(), surfaceView.getHeight(), surfaceView.getWidth() - (surfaceView.getWidth() / 4), surfaceView.getHeight(), paint);

        // Posts the frame and releases the lock taken by lockCanvas; each lock needs this call.
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size or format change, after the surface exists. The color comes from a
        // string resource, which Color.parseColor rejects with IllegalArgumentException if it is
        // not a color.
        DrawFocusRect(Color.parseColor(getString(R.string.overlay_color)));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
