// Stand-in for FirebaseUI Auth's sign-in screen: signs in the account of the typed email, or creates it with the name
// it then asks for.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Shows an email field, and for a new account a name field too, then returns an IdpResponse once
 * FirebaseAuth signs that email in.
 */
public class KickoffActivity extends Activity {
    static final String EXTRA_LOGO = "extra_logo", EXTRA_THEME = "extra_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, -1), logo = getIntent().getIntExtra(EXTRA_LOGO, -1);
        if (theme != -1) setTheme(theme);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        if (logo != -1) {
            ImageView image = new ImageView(this);
            image.setImageResource(logo);
            layout.addView(image);
        }
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText name = new EditText(this);
        name.setHint("First & last name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        name.setVisibility(View.GONE);
        Button button = new Button(this);
        button.setText("Sign in with email");
        button.setOnClickListener(v -> signIn(email, name, button));
        layout.addView(email);
        layout.addView(name);
        layout.addView(button);
        setContentView(layout);
    }

    /** A known email signs in; a new one first asks for the account's name, which the new account carries. */
    private void signIn(EditText field, EditText nameField, Button button) {
        String email = field.getText().toString().trim(), name = nameField.getText().toString().trim();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.fetchSignInMethodsForEmail(email).addOnCompleteListener(this, methods -> {
            if (!methods.isSuccessful()) {
                field.setError(methods.getException().getMessage());
                return;
            }
            boolean created = methods.getResult().getSignInMethods().isEmpty();
            if (created && nameField.getVisibility() != View.VISIBLE) {
                nameField.setVisibility(View.VISIBLE);
                button.setText("Save");
                nameField.requestFocus();
                return;
            }
            if (created && name.isEmpty()) {
                nameField.setError("Name cannot be empty");
                return;
            }
            // Signs in with the email alone, with no password or link step, unlike FirebaseUI's
            // email flow.
            auth.signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, null)).addOnCompleteListener(this, task -> {
                if (!task.isSuccessful()) {
                    field.setError(task.getException().getMessage());
                    return;
                }
                if (created) task.getResult().getUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
                setResult(RESULT_OK, new IdpResponse(email).toIntent());
                finish();
            });
        });
    }
}
