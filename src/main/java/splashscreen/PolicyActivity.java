/*
 * Shows the privacy policy screen and moves on to the rules screen only when its checkbox is
 * ticked. It finishes itself on the way, so Back cannot return to the policy. With the box
 * unticked, the user stays here and sees a short toast.
 */
package splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import kz.talrolor.shymdriver.R;

public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_policy);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        Button start = (Button) findViewById(R.id.button6);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read only when the button is pressed, so the button stays enabled
                // whether or not the box is ticked.
                if (checkBox.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(), RulesActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PolicyActivity.this, "Если хотите перейдти на другую страницу согласитесь нашими правилами.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
