/*
 * Shows the rules screen with the same checkbox gate as the policy screen. A ticked box opens
 * OATHActivity and finishes this one; otherwise a toast keeps the user here.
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

import oath.OATHActivity;

public class RulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        Button start = (Button) findViewById(R.id.button6);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read only at click time; ticking the box alone moves nothing.
                if (checkBox.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(), OATHActivity.class);
                    startActivity(intent);
                    // Finishing drops the rules screen from the back stack, so Back from the next
                    // screen skips both agreement steps already passed.
                    finish();
                } else {
                    Toast.makeText(RulesActivity.this, "Если хотите перейдти на другую страницу согласитесь нашими правилами.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
