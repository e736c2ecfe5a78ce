/*
 * Wraps an Activity so that setCurrent replaces the Activity's whole content view with the given
 * View.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.view.View;

public class Display {

  private Activity _activity;
  
  public Display(Activity activity)
  {
    _activity = activity;
  }
   
  public void setCurrent(View view) 
  {
    _activity.setContentView(view);
  }
}
