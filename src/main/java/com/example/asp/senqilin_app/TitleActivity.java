package com.example.asp.senqilin_app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base of the screens with a title bar: a back button, the title and a forward button over a
 * content frame that setContentView fills. The forward button's listener is the screen itself;
 * it stays hidden until the screen shows it.
 */
public abstract class TitleActivity extends Activity implements View.OnClickListener {

    private TextView mTitleTextView;
    private Button mBackwardButton;
    private Button mForwardButton;
    private FrameLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_title);
        mTitleTextView = (TextView) findViewById(R.id.text_title);
        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        mBackwardButton = (Button) findViewById(R.id.button_backward);
        mForwardButton = (Button) findViewById(R.id.button_forward);
        mBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mForwardButton.setOnClickListener(this);
    }

    protected void showBackwardView(int backwardResid, boolean show) {
        mBackwardButton.setText(backwardResid);
        mBackwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showForwardView(int forwardResId, boolean show) {
        mForwardButton.setText(forwardResId);
        mForwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        mContentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentLayout);
        onContentChanged();
    }
}
