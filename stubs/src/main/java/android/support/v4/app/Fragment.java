package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which ARouter 1.5.2 tests route targets against
 * (see ActivityCompat); no screen of this app is one.
 */
public class Fragment {
}
