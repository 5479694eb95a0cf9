/*
 * Shows a dialog whose text view is filled with a raw license resource, read line by line and then
 * linkified. The constructor stores its context in a static field, and onCreate uses that field to
 * open the resource.
 */
package app.talvirex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import com.lanrivio.orxy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {
    /**
     * Static, so each new dialog overwrites it, and onCreate reads resources through whichever
     * context was set last.
     */
    public static Context appContext;

    public AboutDialog(Context context) {
        super(context);
        appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);

        TextView aboutText = (TextView) findViewById(R.id.about_text);

        // load license text
        InputStream inputStream = appContext.getResources().openRawResource(R.raw.license);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            // readLine strips line terminators, so each line gets the system separator back. On a
            // read error, whatever was read before the failure is still shown.
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            Log.e("Anonify-about", e.toString());
        } finally {
            try {
                // Closing the buffered reader also closes the wrapped reader and the resource
                // stream. A failure to close is ignored.
                buffreader.close();
            } catch (IOException e) {
            }
        }

        aboutText.setText(text.toString());
        Linkify.addLinks(aboutText, Linkify.ALL);
    }

}
