// Stands in for the app's UI host activity, which is not part of this code.
package ui;

public class BaseActivity extends android.app.Activity {
}
