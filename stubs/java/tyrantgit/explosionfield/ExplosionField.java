// Stand-in for ExplosionField (not served by any registry here): a transparent overlay on the activity;
// explode(view) shrinks and fades the view away.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ExplosionField extends View {

    private ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            root = (ViewGroup) activity.getWindow().getDecorView();
        }
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150).start();
    }
}
