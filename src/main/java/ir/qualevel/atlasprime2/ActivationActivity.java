/*
 * Registers a phone number and confirms it with a code exchanged with the server. onCreate loads
 * the saved number. With none, it shows the phone-entry panel. With one, it shows the code-entry
 * panel, starts the retry countdown and requests a code through CheckActivationTask with request
 * -6. Click handling sits in the Retry, Correction and Submit listener classes, each constructed
 * with this activity. Number and codes go to shared preferences on create, on pause and after a -6
 * reply, while a -8 reply stores the confirmed credentials and opens MainActivity.
 */
package ir.qualevel.atlasprime2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dictionary.CorrectionClickListener;
import app.dictionary.RetryClickListener;
import app.dictionary.SubmitClickListener;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ActivationActivity extends AppCompatActivity {
    public Button submitButton;
    public Button backButton;
    public Button correctionButton;
    public Button retryButton;
    public EditText codeEditText;
    public TextView messageText;
    public TextView statusText;
    /**
     * Only one countdown runs at a time: startCountdown cancels the previous timer and onDestroy
     * cancels the last one.
     */
    public android.os.CountDownTimer countDownTimer = null;
    public String phoneNumber = "";
    /**
     * Copy of the number taken when the -6 request is sent; the reply handler restores phoneNumber
     * from it.
     */
    public String previousPhoneNumber = "";
    /**
     * Not loaded from preferences in onCreate, so it is empty when the first request is built and
     * when savePreferences first runs.
     */
    public String activationCode = "";
    /**
     * Holds the full reply body of a successful -6 request.
     */
    public String webActivationCode = "";
    /**
     * 180000 ms, three minutes, for the countdown shown on the retry button before it switches
     * back to the retry text.
     */
    public int retryTimeoutMillis = 1000 * 180;

    @Override
    public void onDestroy() {
        // Stops pending ticks so the timer does not keep updating views of a destroyed activity.
        if(countDownTimer!=null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen instead of returning to whatever
        // was below it.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onPause() {
        // Saving here keeps a number or code changed while the screen was open.
        savePreferences();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns versionCode as text for the ver= query parameter, or "0" if the package lookup
     * fails.
     */
    public final String getAppVersion() {
        String ver = "0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            ver = String.valueOf(info.versionCode);
        } catch (Exception e) {
        }
        return ver;
    }

    public final void savePreferences()
    {
        try
        {
            // Mode 0 is MODE_PRIVATE; the file is named after the package, the same file the other
            // readers use.
            SharedPreferences sp = getSharedPreferences(getPackageName(),0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("UserPhoneNumber", phoneNumber);
            editor.putString("UserAcCode", activationCode);
            editor.putString("WebAcCode", webActivationCode);
            editor.apply();
        } catch (Exception e)
        {
        }
    }

    public static final int FEATURE_LEVEL = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        submitButton = (Button)findViewById(R.id.btn1);
        backButton = (Button)findViewById(R.id.btn2);
        correctionButton = (Button)findViewById(R.id.btn_correction);
        retryButton = (Button)findViewById(R.id.btn_counter_retry);
        codeEditText = (EditText)findViewById(R.id.editBox20);
        messageText = (TextView)findViewById(R.id.textView20);
        statusText = (TextView)findViewById(R.id.textView21);

        this.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivationActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        try
        {
            // Only the number is restored; both codes keep their empty defaults.
            SharedPreferences sp = getSharedPreferences(getPackageName(),0);
            phoneNumber = sp.getString("UserPhoneNumber","");
        }
        catch(Exception e2) {}

        if(!phoneNumber.equals(""))
        {
            previousPhoneNumber = phoneNumber;
            CheckActivationTask task = new ActivationActivity.CheckActivationTask();
            task.req_num = -6;
            // Builds primarysite + dictionarydir + "/?word=-6&q=-6&src=…&ver=…&p=<number>&ac=",
            // with ac empty because activationCode has not been set yet; req_num -6 makes
            // onPostExecute treat the reply as a code request.
            task.execute(new String[]
                {getResources().getString(R.string.primarysite) + getResources().getString(R.string.dictionarydir) +
                        "/?word=-6&q=-6&src=" + getResources().getString(R.string.atlassource) + "&ver=" +
                        getAppVersion() + "&p=" + phoneNumber + "&ac=" + activationCode});
        }

        this.findViewById(R.id.DicActivationPanel).setVisibility(View.VISIBLE);
        correctionButton.setPaintFlags(correctionButton.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        // The UI switches to code entry at once instead of waiting for the reply; a successful -6
        // reply repeats the same setup.
        if(phoneNumber.equals(""))
        {
            activationCode = "";
            webActivationCode = "";
            statusText.setText("");
            submitButton.setText("ورود");
            messageText.setText(new String(getResources().getString(R.string.activation_enterphone)));
            this.findViewById(R.id.tb_imageView).setVisibility(View.VISIBLE);
            correctionButton.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The literal "912" in the resource text is replaced by the saved number.
            messageText.setText(new String(getResources().getString(R.string.activation_entercode).replace("912", phoneNumber)));
            this.findViewById(R.id.tb_imageView).setVisibility(View.INVISIBLE);
            statusText.setText("");
            codeEditText.setText("");
            submitButton.setText("تایید");
            startCountdown(retryTimeoutMillis);
            correctionButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        }

        // Because the codes were never loaded, this overwrites stored UserAcCode and WebAcCode
        // with empty strings until a -6 reply sets webActivationCode.
        savePreferences();

        retryButton.setOnClickListener(new RetryClickListener(this));
        correctionButton.setOnClickListener(new CorrectionClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * The argument is a duration in milliseconds, such as retryTimeoutMillis. Ticks arrive every
     * second and the label shows whole seconds left. For 180000 the first tick shows 179, then
     * 178, and onFinish restores the retry text with an underline.
     */
    public void startCountdown(int remained_seconds) {
        if(countDownTimer!=null) countDownTimer.cancel();
        // Takes the submit button's flags instead of adding to the current ones, so the underline
        // set by an earlier onFinish is dropped unless the submit button itself has one.
        retryButton.setPaintFlags(submitButton.getPaintFlags());
        countDownTimer = new CountDownTimer(remained_seconds, 1000) {
            public int loop_num = 0;
            public void onTick(long millisUntilFinished) {
                loop_num++;
                retryButton.setText("ارسال کد تا " + (remained_seconds / 1000 - loop_num) + " ثانیه");
            }
            public void onFinish() {
                statusText.setText("");
                retryButton.setText(getResources().getString(R.string.activation_retry));
                retryButton.setPaintFlags(retryButton.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
            }
        }.start();
    }

    public class CheckActivationTask extends AsyncTask
    {
        /**
         * Starts true and is cleared only by an attempt whose body lacks <TERROR>; nothing sets it
         * back, so a later failed attempt does not undo an earlier success.
         */
        public boolean hasError = true;
        /**
         * Chooses the reply handling: -6 stores the code reply and -8 saves the confirmed user. A
         * successful reply with any other value takes the early return in onPostExecute.
         */
        public int req_num = 0;
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Both buttons stay hidden for the whole request so no second request starts;
            // onPostExecute shows them again except on its early return.
            submitButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            String data = "";
            BufferedReader reader = null;
            String adr = "";
            // Spaces are encoded as %20; every other character is sent unchanged.
            String origAdr = ((String[])params)[0].replace(" ","%20");
            hasError = true;

            try
            {
                // Fallback address: the same URL with the primary site replaced by the first
                // secondary site, or the original URL if the resources cannot be read.
                adr = new String(origAdr.replace(getResources().getString(R.string.primarysite), getResources().getString(R.string.secondarysite1)));
            }
            catch(Exception e3){adr = origAdr;}

            try
            {
                // First attempt at the primary address, allowing 10 s to connect and 5 s per read;
                // response lines are joined without newlines.
                URL url = new URL(origAdr);
                URLConnection conn = url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(10000);
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();
                reader.close();
                // A body containing <TERROR> is a server-side error, so hasError stays set and the
                // next attempt runs.
                if(!data.contains("<TERROR>")) hasError = false;
            } catch (Exception e0)
            {
                data = "";
            }

            // Second attempt repeats the primary address when the first threw, reported an error
            // or came back empty.
            if(hasError || data.equals(""))
            {
                try
                {
                    URL url = new URL(origAdr);
                    URLConnection conn = url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(10000);
                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    data = sb.toString();
                    reader.close();
                    if(!data.contains("<TERROR>")) hasError = false;
                }
                catch (Exception e1)
                {
                    data = "";
                }
            }

            // Last attempt uses the fallback address. An attempt that answers with an empty body
            // still clears hasError, so the task can return an empty string as a success.
            if(hasError || data.equals(""))
            {
                try
                {
                    URL url = new URL(adr);
                    URLConnection conn = url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(10000);
                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    data = sb.toString();
                    reader.close();
                    if(!data.contains("<TERROR>")) hasError = false;
                } catch (Exception e2)
                {
                    data = "";
                }
            }
            return data;
        }

        @Override
        public void onPostExecute(Object result) {
            String qresults = (String)result;
            super.onPostExecute(qresults);
            // The toast shows a connection-error message for an empty result, the server text with
            // its TERROR tags stripped, or the raw reply. The buttons are then shown again so the
            // user can try again.
            if(hasError)
            {
                Toast toastStatus;
                if(qresults.equals("")) toastStatus = Toast.makeText(getApplicationContext(), "خطا در ارتباط اینترنتی\nاتصال دستگاه به اینترنت را بررسی نمایید", Toast.LENGTH_LONG);
                else if(qresults.contains("<TERROR>")) toastStatus = Toast.makeText(getApplicationContext(), qresults.replace("<TERROR>","").replace("</TERROR>",""), Toast.LENGTH_LONG);
                else toastStatus = Toast.makeText(getApplicationContext(), qresults, Toast.LENGTH_LONG);
                toastStatus.show();
            }
            else if(req_num == -6)
            {
                // code requested for the saved number: ask for the code
                phoneNumber = previousPhoneNumber;
                messageText.setText(getResources().getString(R.string.activation_entercode).replace("912", phoneNumber));
                findViewById(R.id.tb_imageView).setVisibility(View.INVISIBLE);
                statusText.setText("");
                codeEditText.setText("");
                submitButton.setText("تایید");
                startCountdown(retryTimeoutMillis);
                correctionButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                // The whole reply body becomes the web code and is saved at once.
                webActivationCode = qresults;
                savePreferences();
            }
            else
            {
                // Any successful reply other than -6 ends at the return below, leaving the submit
                // and back buttons hidden; only -8 also saves and leaves the screen.
                if(req_num == -8)
                {
                    // activation confirmed: store the credentials and open the main screen
                    try
                    {
                        SharedPreferences sp = getSharedPreferences(getPackageName(),0);
                        SharedPreferences.Editor editor = sp.edit();
                        // These keys differ from the UserPhoneNumber and UserAcCode pair written
                        // by savePreferences.
                        editor.putString("AtlasUserID", phoneNumber);
                        editor.putString("AtlasAcCode", activationCode);
                        editor.apply();
                    }
                    catch(Exception e4){}
                    Intent i = new Intent(ActivationActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
                return;
            }
            submitButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }
}
