package nl.elnefen.quotev2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Launcher: shows the news list (FragmentTab1) in R.id.content, and the videos (FragmentTab3) on
 * their tab.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toonTab(new FragmentTab1());
            }
        });
        findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toonTab(new FragmentTab3());
            }
        });

        if (savedInstanceState == null) {
            toonTab(new FragmentTab1());
        }
    }

    private void toonTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
