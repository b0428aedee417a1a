package base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bravitra.agplove53.y2014.sejongbus.MyAround;
import com.bravitra.agplove53.y2014.sejongbus.R;

/** The app's screens. */
public class BaseActivity extends AppCompatActivity {
    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    /** Once the user has agreed to location use: the stops around the device's location. */
    public void requestLocation(int mode) {
        startActivity(new Intent(this, MyAround.class));
        overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
    }
}
