// Stand-in for FirebaseUI Auth's sign-in screen: signs in (or creates) the account of the typed email.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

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
        Button button = new Button(this);
        button.setText("Sign in with email");
        button.setOnClickListener(v -> signIn(email));
        layout.addView(email);
        layout.addView(button);
        setContentView(layout);
    }

    private void signIn(EditText field) {
        String email = field.getText().toString().trim();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, null)).addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
                field.setError(task.getException().getMessage());
                return;
            }
            setResult(RESULT_OK, new IdpResponse(email).toIntent());
            finish();
        });
    }
}
