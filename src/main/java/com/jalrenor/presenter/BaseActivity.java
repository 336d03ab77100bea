/*
 * Hosts a stack of presenter controllers as the activity's whole content, and forwards activity
 * callbacks to the stack and to shared singletons. onCreate gets the root controller from the
 * subclass and stacks a PresenterStackView and a ScreenView in one full-screen FrameLayout.
 * onResume points PermissionManager and ActivityResultRouter at this activity. When the launch
 * intent is ACTION_VIEW, it waits until the root controller has first appeared, asks for storage
 * read permission, and hands the opened file to the root controller. permissionPending is true
 * from that point until the permission callback has finished.
 */
package com.jalrenor.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContentResolverCompat;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrenor.app.AppContext;

import java.io.IOException;
import java.util.List;

public abstract class BaseActivity extends Activity {
    private PresenterController rootController;
    private PresenterStackView presenterStack;
    /**
     * Set in onResume when a view intent is seen, and cleared only at the end of the permission
     * callback, whether or not permission was given; isHandlingIntent reports it.
     */
    private boolean permissionPending;

    public boolean isHandlingIntent() {
        return this.permissionPending;
    }

    /**
     * Runs only once the root controller has been presented, so an alert or file result can be
     * pushed onto it.
     */
    private void handleViewIntent(final Intent intent, final PresenterController ctrl) {
        PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(boolean allGiven) {
                if (allGiven) {
                    Uri uri = intent.getData();
                    String scheme = uri.getScheme();

                    // Schemes other than file and content are ignored, but permissionPending is
                    // still cleared below.
                    if (scheme.equals("file") || scheme.equals("content")) {
                        String fileName = null;

                        if (scheme.equals("content")) {
                            // Only the first row's display-name column is read; with no row or no
                            // cursor, fileName stays null and nothing is opened.
                            String[] projection = {"_display_name"};
                            Cursor cursor = ContentResolverCompat.query(getContentResolver(), uri, projection, null, null, null, null);

                            if (cursor != null && cursor.moveToNext()) {
                                fileName = cursor.getString(0);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } else {
                            List<String> segments = uri.getPathSegments();
                            fileName = segments.get(segments.size() - 1);
                        }

                        if (fileName != null) {
                            try {
                                ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r");
                                // Ownership of the descriptor: if onFileResult returns true the
                                // controller keeps it and must close it, and if it returns false
                                // it is closed here.
                                if (!ctrl.onFileResult(descriptor, fileName)) {
                                    descriptor.close();
                                }
                            } catch (IOException e) {
                                // An open failure is only logged; the controller is not told.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // On denial the storage alert is pushed on top of the root controller instead
                    // of opening anything.
                    AlertDialog alertDialog = AlertDialog.createOkWithResIds(AppResources.Strings.storage_permissions_alert, 0, null);
                    ctrl.pushController(alertDialog);
                }

                permissionPending = false;
            }
        };

        // PermissionManager receives the system's answer through onRequestPermissionsResult below.
        PermissionManager.getInstance().requestPermission("android.permission.READ_EXTERNAL_STORAGE", callback);
    }

    protected abstract PresenterController createRootController();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The router was given this activity in onResume.
        ActivityResultRouter.getInstance().dispatchResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // canHandleBack is true while a transition runs or when the top controller consumed the
        // press; then only a click sound plays. Otherwise the activity's default back handling
        // runs.
        if (this.presenterStack.canHandleBack()) {
            this.presenterStack.playSoundEffect(SoundEffectConstants.CLICK);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before createRootController, so controllers built next can use AppContext.
        AppContext.setContext(getApplicationContext());

        // Lets content draw under the status and navigation bars; PresenterStackView later sets
        // the flags to match its top controller.
        int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from API 21.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        this.rootController = createRootController();

        FrameLayout layout = new FrameLayout(this);

        ScreenView screenView = new ScreenView(this);
        // A null parent makes this the root stack, the only kind that waits for the root's first
        // layout and calls the root-presented listener.
        this.presenterStack = new PresenterStackView(this, this.rootController, screenView, null);
        this.presenterStack.setActivity(this);
        layout.addView(this.presenterStack, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Added after the stack, so screenView draws above it; the stack hands it to transitions
        // as their animation view.
        layout.addView(screenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(layout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies on every resume the system bar state that the top controller asks for.
        this.presenterStack.updateSystemUi();

        // Both singletons are repointed at each resume, before any permission request below can be
        // made.
        PermissionManager.getInstance().setActivity(this);
        ActivityResultRouter.getInstance().setActivity(this);

        final Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            this.permissionPending = true;
            // Handled once: a later resume of this activity finds no view intent.
            setIntent(new Intent());

            // The stack calls this once, after the root controller has laid out and drawn, and
            // then drops it.
            this.presenterStack.setOnRootControllerPresentedListener(new PresenterStackView.RootPresentedListener() {
                @Override
                public void onRootPresented() {
                    handleViewIntent(intent, rootController);
                }
            });
        }

    }
}
