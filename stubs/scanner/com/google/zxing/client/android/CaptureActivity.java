// Stand-in for the camera barcode scanner (a device, not rebuilt here): instead of reading the code
// with the camera, the user types it, and OK returns it to the caller as the extra "result".
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.asp.senqilin_app.R;

public class CaptureActivity extends Activity implements View.OnClickListener {
    private EditText etScanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_stand_in);
        etScanCode = (EditText) findViewById(R.id.etScanCode);
        findViewById(R.id.btnScanOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putExtra("result", etScanCode.getText().toString()));
        finish();
    }
}
