/*
 * Runs a HostActivity whose root is a NavigationController over one BasePresenter. The tests check
 * presenter pushes and pops, back handling, alert, input and progress dialogs and menus. Each
 * callback is logged with the current size of the root presenter stack, so a test checks both the
 * order of calls and when they come: "presented 2" means the modal was still on the stack, "popped
 * 1" that it had already left. find searches the view tree for the controls to tap.
 */
package com.jalrenor.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrenor.Host;
import com.jalrenor.theme.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    /**
     * createRootController sets up Theme before any presenter is built and keeps the home
     * presenter for the tests.
     */
    public static class HostActivity extends BaseActivity {
        BasePresenter home;

        @Override
        protected PresenterController createRootController() {
            Theme.getInstance().init(Color.BLUE, Color.BLACK);
            home = new BasePresenter();
            return new NavigationController(home);
        }
    }

    private final List<String> log = new ArrayList<>();
    private HostActivity activity;
    private PresenterStackView stack;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle();
        // Read after settle, once the activity's root controller has been built and shown.
        stack = activity.home.getRootPresenterStackView();
    }

    private void settle() {
        Host.settle(activity);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type whose text equals
     * text, or the first of the type when text is null. A non-null text is read through a TextView
     * cast, so it needs a TextView type.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(PresenterController controller, String label) {
        find(controller, TextView.class, label).performClick();
        settle();
    }

    private void logWithStack(String event) {
        // The stack size at the moment of the callback, not at the end of the test.
        log.add(event + " " + stack.getControllers().size());
    }

    @Test
    public void modalPushAndPopCallInOrder() {
        final PresenterController modal = new PresenterController(PresenterController.NoAdsFlag);
        activity.home.pushController(modal, true, new PresenterController.OnPresentedListener() {
            public void onPresented() {
                logWithStack("presented");
            }
        });
        settle();
        modal.popWithFinish(true, new PresenterController.OnFinishListener() {
            public void onFinish() {
                logWithStack("popped");
            }
        });
        settle();
        // The presented callback runs with the modal on the stack (2), the finish callback only
        // after it has left (1).
        assertEquals(Arrays.asList("presented 2", "popped 1"), log);
    }

    @Test
    public void navigationPushesAndGoesBack() {
        NavigationController navigation = activity.home.getNavigationController();
        activity.home.pushController(new BasePresenter());
        settle();
        assertEquals(2, navigation.getControllers().size());
        activity.onBackPressed();
        settle();
        assertEquals(1, navigation.getControllers().size());
        // An identity check: the original home presenter is back on top.
        assertTrue(navigation.getTopController() == activity.home);
    }

    @Test
    public void alertCallsListenerAfterItsDismissal() {
        AlertDialog.YesNoListener listener = new AlertDialog.YesNoListener() {
            public void onYes() {
                logWithStack("yes");
            }

            public void onNo() {
                logWithStack("no");
            }
        };
        AlertDialog confirm = AlertDialog.createYesNoWithResIds(android.R.string.dialog_alert_title, 0, listener);
        activity.home.pushController(confirm);
        settle();
        // Logged as "yes 1", so the listener runs after the dialog has left the stack.
        tap(confirm, activity.getString(android.R.string.yes));

        activity.home.pushController(AlertDialog.createYesNoWithResIds(android.R.string.dialog_alert_title, 0, listener));
        settle();
        // Back on a yes/no alert calls onNo, also after the dismissal.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("yes 1", "no 1"), log);
    }

    @Test
    public void inputDialogConfirmsEditedTextOrCancels() {
        AlertDialog.InputCallback callback = new AlertDialog.InputCallback() {
            public void onCancelled() {
                logWithStack("cancelled");
            }

            public void onInputConfirmed(String text) {
                logWithStack(text);
            }
        };
        // The fourth argument is the field's starting text; find uses it to locate the EditText.
        AlertDialog input = AlertDialog.createInputWithResIds(0, 0, "old", callback);
        activity.home.pushController(input);
        settle();
        EditText field = (EditText) find(input, EditText.class, "old");
        field.setText("new");
        tap(input, activity.getString(android.R.string.ok));

        // This dialog starts with null text, and its cancel button calls onCancelled.
        AlertDialog second = AlertDialog.createInputWithResIds(0, 0, null, callback);
        activity.home.pushController(second);
        settle();
        tap(second, activity.getString(android.R.string.cancel));
        assertEquals(Arrays.asList("new 1", "cancelled 1"), log);
    }

    @Test
    public void progressDialogStaysItsMinimumThenFinishes() {
        final ProgressDialog progress = new ProgressDialog(android.R.string.dialog_alert_title, ProgressDialog.ProgressStyle.Indeterminate, null);
        activity.home.pushController(progress, true, new PresenterController.OnPresentedListener() {
            public void onPresented() {
                // Dismissed by the user it can't be; the work ends at once.
                activity.onBackPressed();
                progress.dismissAfterMinimum(new PresenterController.OnFinishListener() {
                    public void onFinish() {
                        logWithStack("finished");
                    }
                });
            }
        });
        // After Host.frames(activity, 900) the dialog is still on the stack, since the back press
        // didn't close it; only the following settle lets it finish and log.
        Host.frames(activity, 900);
        assertEquals(2, stack.getControllers().size());
        settle();
        assertEquals(Arrays.asList("finished 1"), log);
    }

    @Test
    public void menuRunsChosenItemAfterClosing() {
        MenuItem first = new MenuItem(android.R.string.copy, android.R.drawable.ic_menu_edit, new MenuItem.ClickListener() {
            public void onSelected() {
                logWithStack("copy");
            }
        });
        MenuItem second = new MenuItem(android.R.string.paste, android.R.drawable.ic_menu_add, new MenuItem.ClickListener() {
            public void onSelected() {
                logWithStack("paste");
            }
        });
        MenuController menu = new MenuController(Arrays.asList(first, new DividerItem(), second), activity.home);
        menu.presentOn(activity.home);
        settle();
        // Walks up from the label to the MenuRowView, the view that takes the click.
        View row = (View) find(menu, TextView.class, activity.getString(android.R.string.paste)).getParent();
        while (!(row instanceof MenuRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
        assertEquals(Arrays.asList("paste 1"), log);
        // The chosen item runs only once the menu has left the stack: the log holds "paste 1", and
        // the stack no longer contains the menu.
        assertFalse(stack.getControllers().contains(menu));

        // A menu longer than the screen is cut to it and scrolls.
        MenuController longMenu = new MenuController(Collections.nCopies(40, first), activity.home);
        longMenu.presentOn(activity.home);
        settle();
        View scroll = find(longMenu, ScrollView.class, null);
        // The scroll view ends within its parent and can still scroll down, so the forty rows
        // don't all fit.
        assertTrue(scroll.getBottom() <= ((View) scroll.getParent()).getHeight());
        assertTrue(scroll.canScrollVertically(1));
    }
}
