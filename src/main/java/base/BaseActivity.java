package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/** The app's screens. */
public class BaseActivity extends AppCompatActivity {
    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
