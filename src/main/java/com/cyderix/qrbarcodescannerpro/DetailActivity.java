/*
 * Shows one history entry: newIntent packs a BarcodeResult into the launching intent, and onCreate
 * reads it back and hands it to a DetailFragment placed in fragment_container.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;

public class DetailActivity extends LocalizationActivity {

    private static final String EXTRA_DETAIL = "EXTRA_DETAIL";
    private TextView mDetailTextView;
    private BarcodeResult mBarcodeResult;


    public static Intent newIntent(Context packageContext, BarcodeResult barcodeResult){
        Intent intent = new Intent(packageContext,DetailActivity.class);
        intent.putExtra(EXTRA_DETAIL, barcodeResult);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        // Read with getSerializableExtra, so BarcodeResult has to be Serializable. A missing extra
        // yields null, which is passed on to the fragment.
        mBarcodeResult = (BarcodeResult) getIntent().getSerializableExtra(EXTRA_DETAIL);

        DetailFragment detailFragment = DetailFragment.newInstance(mBarcodeResult);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).commit();
    }


}
