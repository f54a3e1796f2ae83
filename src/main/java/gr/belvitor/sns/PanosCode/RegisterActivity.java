/*
 * Runs a combined sign-up and login screen built on Google Sign-In. The form starts with the
 * email, name, surname and country boxes hidden. Once a Google account is picked, a CHECKUSER task
 * checks its email, and the reply switches the form to login (password shown) or registration
 * (name, surname and country shown). The OK button sends a REGISTER payload and Cancel sends
 * CANCEL_REGISTER, both through DataSynchronizedAsyncTask, and each JSON reply decides which
 * result Intent the activity returns before it finishes. The flags isOldUser and emailChecked, set
 * by the email check, control both validateInputs and what the payloads contain.
 */
package gr.belvitor.sns.PanosCode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import gr.belvitor.sns.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Set to the running activity in onCreate; both payload builders pass it to Utils.getID and
     * Utils.getMachine.
     */
    static Context ctx;
    private static final int REQUEST_ACCOUNTS_PERMISSION = 0;

    /**
     * Google account id from the last successful sign-in; if the user never signs in, it stays
     * empty and is sent as an empty string.
     */
    String accountid = "";

    CheckBox acceptchk;
    TextView accepttxt;
    TextInputLayout passctnr;
    TextInputLayout emailctnr;
    TextInputLayout namectnr;
    TextInputLayout surnamectnr;
    TextInputLayout countryctnr;
    TextInputLayout repassctnr;
    EditText passtxt;
    EditText repasstxt;
    EditText emailtxt;
    EditText surnametxt;
    EditText nametxt;
    Spinner countrySelect;
    Button cancelbtn;
    Button okbtn;

    /**
     * Worked examples: "abc12345" matches; "abcdefgh" fails for lack of a digit; "abc 1234x" fails
     * because of the space; "ab1" fails for being shorter than 8.
     */
    public String passwordValidRegex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{8,}$";
    /*passwordValidRegex

    (?=.*[0-9]) represents a digit that must occur atleast once
    (?=.*[a-zA-Z]) represents a letter that must occur atleast once

    (?=\S+$) white spaces are not allowed in the entire string
    .{8,} atleast 8 characters

    */

    String defaultemail = "";

    /**
     * Starts true, so onCreate hides the registration fields; checkemail later sets it from the
     * server reply. It also decides whether the password hash or an empty string goes into each
     * payload.
     */
    boolean isOldUser = true;
    /**
     * Becomes true only when a final CHECKUSER reply arrives and is reset to false at the start of
     * each check; validateInputs keeps OK disabled while it is false.
     */
    boolean emailChecked = false;

    ProgressDialog progressDialog;


    /**
     * Request code for the Google sign-in Intent; onActivityResult compares against it to route
     * the returned data.
     */
    public static final int RC_SIGN_IN = 0;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(getString(R.string.register).toUpperCase());

        ctx = this;

        String accepttext = getString(R.string.accept_terms);

        accepttxt = findViewById(R.id.accepttxt);
        // Makes links inside the terms text respond to taps.
        accepttxt.setMovementMethod(LinkMovementMethod.getInstance());


        //------- Google Account
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client requests the email address, which handleSignInResult needs for the server
        // check.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        cancelbtn = findViewById(R.id.cancelbtn);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelregister();
            }
        });

        okbtn = findViewById(R.id.okbtn);

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registerUser();

            }
        });

        emailctnr = findViewById(R.id.emailctnr);
        passctnr = findViewById(R.id.passctnr);
        namectnr = findViewById(R.id.namectnr);
        surnamectnr = findViewById(R.id.surnamectnr);
        countryctnr = findViewById(R.id.countryctnr);

        // Because isOldUser starts true, this runs on every creation and keeps these boxes hidden
        // until the email check shows them.
        if( isOldUser ) {
            emailctnr.setVisibility(View.GONE);
            namectnr.setVisibility(View.GONE);
            surnamectnr.setVisibility(View.GONE);
            countryctnr.setVisibility(View.GONE);
        }

        emailtxt = findViewById(R.id.emailtxt);
        emailtxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });

        passtxt = findViewById(R.id.passtxt);
        // Re-checks the OK button after each password edit, since an existing user needs a
        // non-empty password.
        passtxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validateInputs();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        acceptchk = findViewById(R.id.acceptchk);
        // Ticking or unticking the terms box re-runs validateInputs; OK stays disabled while the
        // box is unticked.
        acceptchk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });

        surnametxt = findViewById(R.id.surnametxt);
        nametxt = findViewById(R.id.nametxt);



        countrySelect = findViewById(R.id.country);

        // Builds one Country per ISO region. The display name comes from the device's default
        // locale, not from the "en" passed to the constructor.
        for (String isoCountry : Locale.getISOCountries()) {
            Locale locale = new Locale("en", isoCountry);
            String iso3Code = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            // Skips any region that lacks a three-letter code, a two-letter code or a display
            // name, so every entry carries all three values.
            if (!"".equals(iso3Code) && !"".equals(code) && !"".equals(name)) {
                countries.add(new Country(iso3Code, code, name));
            }
        }

        // Sorts by a locale-aware Collator, so accented names fall in dictionary order rather than
        // by character code.
        Collections.sort(countries, new CountryComparator());

        ArrayList<String> countryL = new ArrayList<String>();

        for (Country country: countries) {
            countryL.add(country.toString());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, countryL);
        countrySelect.setAdapter(adapter);

        // Finds the device's own country by the same default-locale display name the entries use;
        // getPosition returns -1 when no entry matches.
        String cds = Locale.getDefault().getDisplayCountry();
        int spinnerPosition = adapter.getPosition(cds);

        countrySelect.setSelection(spinnerPosition);

    }

    /**
     * The initializer runs when the activity is constructed, before onCreate, so the list exists
     * by the time the country loop adds to it.
     */
    ArrayList<Country> countries = new ArrayList<>();



    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the sign-in request is handled here; any other request code passes through to the
        // superclass alone.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed; the catch shows the
            // exception text in a toast and leaves the form unchanged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            accountid = account.getId();

            String email = account.getEmail();

            // Shows the email box and fills it with the Google address, locked against editing so
            // the checked address is the one sent.
            emailctnr.setVisibility(View.VISIBLE);
            emailtxt.setText(email);
            emailtxt.setEnabled(false);

            // Only a non-empty address that matches the platform email pattern goes to the server
            // check. Otherwise the box is unlocked with an error so the user can correct it.
            if( !email.isEmpty() && email.matches(Patterns.EMAIL_ADDRESS.toString())) {
                emailctnr.setErrorEnabled(false);
                checkemail(email);
            }
            else {
                emailctnr.setErrorEnabled(true);
                emailctnr.setError(getString(R.string.emailvalidation));
                emailtxt.setEnabled(true);
                setTitle(getString(R.string.register).toUpperCase());
            }

            // The names are copied even when the email was rejected, and they travel in both the
            // register and cancel payloads.
            surnametxt.setText( account.getFamilyName() );

            nametxt.setText( account.getGivenName() );

        } catch (ApiException e) {

            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server whether the email already has an account, shows a blocking progress dialog
     * meanwhile, and reshapes the form from the reply.
     */
    private void checkemail(String email) {

        emailChecked = false;

        // The dialog stays up through progress messages and is dismissed on the first final reply.
        progressDialog = ProgressDialog.show( this, getString(R.string.register), getString(R.string.checkuser));

        DataSynchronizedAsyncTask DataSynchronizedAsyncTask = new DataSynchronizedAsyncTask(this, new String[]{"CHECKUSER"}, new DataSynchronizedAsyncTask.TaskCompleted() {
            @Override
            public void status(String s) {
                // The callback can run several times. A message equal to the checkuser string is a
                // progress update, FAILED ends with an error, and any other string is the final
                // answer.
                if( s.equals("FAILED") || s.equals( getString(R.string.checkuser) )) {
                    progressDialog.setMessage(s);
                    // a failed check ends the task: the user may close the dialog and sign in again
                    if (s.equals("FAILED"))
                        progressDialog.setCancelable(true);
                    return;
                }
                else {
                    progressDialog.dismiss();
                }

                emailChecked = true;

                // TRUE means the address already has an account; any other final reply is treated
                // as a new user.
                if(s.equals("TRUE")) {
                    emailctnr.setHelperTextEnabled(true);
                    emailctnr.setHelperText(getString(R.string.existingusermsg));
                    setTitle(getString(R.string.login).toUpperCase());
                    isOldUser = true;

                    passctnr.setVisibility(View.VISIBLE);

                    TextView lostpwlink = findViewById(R.id.lostpswtxt);
                    if(lostpwlink!=null) {
                        lostpwlink.setVisibility(View.VISIBLE);
                        lostpwlink.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    namectnr.setVisibility(View.GONE);
                    surnamectnr.setVisibility(View.GONE);
                    countryctnr.setVisibility(View.GONE);

                    okbtn.setText(getString(R.string.login));

                    // Re-evaluated now that emailChecked and isOldUser have both changed.
                    validateInputs();
                }
                else {

                    emailctnr.setHelperTextEnabled(true);
                    emailctnr.setHelperText( getString(R.string.newusermsg));
                    setTitle(getString(R.string.register).toUpperCase());
                    isOldUser = false;

                    //-------------------- Απενεργοποίηση του email
                    emailtxt.setEnabled(false);
                    namectnr.setVisibility(View.VISIBLE);
                    surnamectnr.setVisibility(View.VISIBLE);
                    countryctnr.setVisibility(View.VISIBLE);

                    okbtn.setText(getString(R.string.register));
                    validateInputs();
                }
            }

        });

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        DataSynchronizedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ email });
    }

    /**
     * Sends the form as a REGISTER request; a SUCCESS reply returns its activation data to the
     * caller, and a FAILED reply shows an error under the password box.
     */
    private void registerUser()
    {
        DataSynchronizedAsyncTask DataSynchronizedAsyncTask = new DataSynchronizedAsyncTask(this, new String[]{"REGISTER"}, new DataSynchronizedAsyncTask.TaskCompleted() {
            @Override
            public void status(String resultstr) {
                // Neither FAILED nor the register progress string carries JSON, so both are
                // ignored and the form stays open.
                if( resultstr.equals("FAILED") || resultstr.equals( getString(R.string.register) ))
                {
                }
                else
                {
                    try {
                        JSONObject restbj = new JSONObject(resultstr);
                        if(restbj.has("status")) {
                            String status = restbj.getString("status");

                            if( status.equals("SUCCESS") )
                            {
                                // A SUCCESS reply must hold a result object with these three
                                // string fields; if any is missing, a JSONException is raised,
                                // caught below, and the activity stays open.
                                JSONObject result = restbj.getJSONObject("result");

                                Intent data = new Intent();
                                data.putExtra("REGISTRATION", "DONE");
                                data.putExtra("ACTIVATION_CODE", result.getString("activation_code") );
                                data.putExtra("EXPIRATION_DATE", result.getString("expiration_date") );
                                data.putExtra("OFFLINE_ENTRIES", result.getString("offline_entries") );

                                setResult(RESULT_OK, data);
                                finish();
                            }

                            // Each known failure message is shown under the password box; an
                            // unknown message changes nothing on screen.
                            if( status.equals("FAILED")) {
                                //handle  message
                                String message = restbj.getString("message");

                                if(message.equals("INVALID_EMAIL_PASS")) {
                                    // A wrong password clears the field, which for an existing
                                    // user also disables OK through the password text watcher.
                                    passtxt.setText("");
                                    passctnr.setErrorEnabled(true);
                                    passctnr.setError(getString(R.string.passerror));
                                }

                                if(message.equals("ACTIVATION_PENDING")) {
                                    passctnr.setErrorEnabled(true);
                                    passctnr.setError(getString(R.string.verifyemail));
                                }

                                if(message.equals("DEVICE_LIMIT")) {
                                    passctnr.setErrorEnabled(true);
                                    passctnr.setError(getString(R.string.devicelimit));
                                }
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                    }
                }
            }

        });

        // If building the JSON fails, the task is still started with this empty payload.
        String payload = "";
        try {

            String lang = Locale.getDefault().getLanguage();

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("sn", Utils.getID(ctx));
            jsonObj.put( "email" , emailtxt.getText() );
            // Existing users send the Utils.getMd5Hash value of the typed password; new users send
            // an empty string.
            jsonObj.put( "password" , isOldUser ? Utils.getMd5Hash(passtxt.getText().toString()) : "" );

            jsonObj.put( "machine", Utils.getMachine(ctx));

            jsonObj.put( "surname" , surnametxt.getText() );
            jsonObj.put( "name", nametxt.getText() );
            // Sends the spinner's display name in the device language, not an ISO code.
            jsonObj.put( "country" , countrySelect.getSelectedItem().toString() );
            jsonObj.put( "accountid" , accountid);

            jsonObj.put( "lang", lang );

            jsonObj.put( "product", "SPARKAPP");

            jsonObj.put( "key", "");

            payload = jsonObj.toString();

        } catch (JSONException e) {

        }

        DataSynchronizedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{payload});
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Sends the current form as CANCEL_REGISTER and always ends the activity once a JSON reply
     * arrives, returning either a pending registration or a cancellation.
     */
    private void cancelregister()
    {
        DataSynchronizedAsyncTask DataSynchronizedAsyncTask = new DataSynchronizedAsyncTask(this, new String[]{"CANCEL_REGISTER"}, new DataSynchronizedAsyncTask.TaskCompleted() {
            @Override
            public void status(String resultstr) {
                // The progress string checked here is the register string. A FAILED reply leaves
                // the activity open, so the user can press Cancel again.
                if( resultstr.equals("FAILED") || resultstr.equals(getString(R.string.register) )) {
                }
                else {
                    String ret = null;
                    try {
                        JSONObject restbj = new JSONObject(resultstr);
                        if(restbj.has("status")) {
                            String status = restbj.getString("status");
                            if( status.equals("SUCCESS") ) {
                                ret = restbj.getString("result");
                                // CONTINUE ends with RESULT_OK and REGISTRATION set to PENDING,
                                // blank code and date, and OFFLINE_ENTRIES set to "20".
                                if(ret.equals("CONTINUE")) {
                                    Intent data = new Intent();
                                    data.putExtra("REGISTRATION", "PENDING");
                                    data.putExtra("ACTIVATION_CODE", "" );
                                    data.putExtra("EXPIRATION_DATE", "" );
                                    data.putExtra("OFFLINE_ENTRIES", "20" );
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                                else
                                {
                                    // Every other outcome finishes with RESULT_CANCELED and no
                                    // data: a result other than CONTINUE, a status other than
                                    // SUCCESS, a missing status, or unparsable JSON.
                                    setResult(RESULT_CANCELED, null);
                                    finish();
                                }
                            }
                            else
                            {
                                setResult(RESULT_CANCELED, null);
                                finish();
                            }
                        }
                        else
                        {
                            setResult(RESULT_CANCELED, null);
                            finish();
                        }
                    }
                    catch(JSONException e) {
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }
                }
            }

        });

        String payload = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sn", Utils.getID(ctx));
            jsonObj.put( "email" , emailtxt.getText() );
            jsonObj.put( "password" , isOldUser ? Utils.getMd5Hash(passtxt.getText().toString()) : "" );
            jsonObj.put( "machine", Utils.getMachine(ctx));
            jsonObj.put( "surname" , surnametxt.getText() );
            jsonObj.put( "name", nametxt.getText() );
            jsonObj.put( "country" , countrySelect.getSelectedItem().toString() );
            jsonObj.put( "accountid" , accountid);
            jsonObj.put( "product", "SPARKAPP");
            jsonObj.put( "key", "");

            payload = jsonObj.toString();

        } catch (JSONException e) {

        }

        DataSynchronizedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ payload });
    }

    /**
     * Example: a new user whose email has been checked and who has ticked the terms gets OK
     * enabled even with an empty password, while an existing user also needs at least one password
     * character.
     */
    private void validateInputs() {
        boolean val = emailChecked && acceptchk.isChecked();
        if( isOldUser )
            val &= !passtxt.getText().toString().isEmpty();

        okbtn.setEnabled( val);
    }

    /**
     * Orders countries by display name using the default-locale Collator, so the sort follows that
     * language's alphabet.
     */
    private static class CountryComparator implements Comparator<RegisterActivity.Country> {
        private Comparator<Object> comparator;

        CountryComparator() {
            comparator = Collator.getInstance();
        }

        @Override
        public int compare(Country c1, Country c2) {
            return comparator.compare(c1.name, c2.name);
        }
    }

    /**
     * One spinner entry holding the three-letter code, the two-letter code and the display name;
     * only the name is read elsewhere.
     */
    static class Country {
        private String iso;
        private String code;
        private String name;

        Country(String iso, String code, String name) {
            this.iso = iso;
            this.code = code;
            this.name = name;
        }

        /**
         * Returning the name lets the adapter show it and lets getPosition find the default
         * country by its display name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}
