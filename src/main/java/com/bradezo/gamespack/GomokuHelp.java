/*
 * Shows the gomoku_help layout and gives its about_content TextView a ScrollingMovementMethod, so
 * text longer than the view scrolls within it.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class GomokuHelp extends Activity {
    TextView aboutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gomoku_help);
        aboutView = (TextView) findViewById(R.id.about_content);
        aboutView.setMovementMethod(new ScrollingMovementMethod());
    }

}
