/*
 * Starts the app under Robolectric and prints its home screen as text. It launches the activity
 * that the package's launch intent names, then waits on two things that load asynchronously: the
 * header pager's adapter and each category row's listing in APIUtils.cached. Row n of the home
 * list reads slot n-1 of that static array, so the printout depends on the app filling it.
 */
package ir.elvaren.elvaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.APIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn test -Dtest=Launch): starts the stand-in catalogue unless -Delvaren.api
 * names another, launches the manifest's launcher activity as the host does, and prints the home
 * screen once its rows are filled.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void home() throws Exception {
        // A set elvaren.api points the app at another catalogue, so the local server starts only
        // when the property is unset.
        if (System.getProperty("elvaren.api") == null) {
            Host.catalog();
        }
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is looked up from the manifest's launch intent rather than named
        // here, so a change of launcher activity is followed without editing this code.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the home list exists when
        // it is looked up on the next line.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        RecyclerView home = activity.findViewById(R.id.activity_main_rv);

        StringBuilder screen = new StringBuilder("Home screen from " + APIUtils.getListingEndPoint(1) + "\n");
        // Row 0 is the header, and the featured pager is found inside its item view.
        ViewPager pager = Host.row(home, 0).itemView.findViewById(R.id.activity_main_header_viewpager);
        // The pager gets its adapter only after the featured listing has arrived, so reading it
        // before this would find null.
        Host.waitFor(() -> pager.getAdapter() != null);
        PagerAdapter cards = pager.getAdapter();
        screen.append("Featured:");
        for (int i = 0; i < cards.getCount(); i++) {
            // Each card is instantiated into a throwaway FrameLayout, so every card's name can be
            // read without paging through the pager.
            View card = (View) cards.instantiateItem(new FrameLayout(activity), i);
            screen.append(" [").append(((TextView) card.findViewById(R.id.featured_card_name)).getText()).append(']');
        }
        for (int row = 1; row < home.getAdapter().getItemCount(); row++) {
            View item = Host.row(home, row).itemView;
            // For example, home row 3 reads cached[2].
            int slot = row - 1;
            // Waits for this row's own listing, since the rows load independently.
            Host.waitFor(() -> APIUtils.cached[slot] != null);
            screen.append('\n').append(((TextView) item.findViewById(R.id.activity_main_rv_title)).getText()).append(':');
            for (Post post : APIUtils.cached[slot].getPosts()) {
                screen.append(" [").append(post.getFaname().getValue()).append(']');
            }
        }
        System.out.println(screen);
    }
}
