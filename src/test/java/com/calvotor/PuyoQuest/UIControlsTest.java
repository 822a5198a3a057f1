/*
 * Builds each engine-facing control on a started UIActivity while a NativeActivitySmap is also
 * running. The native callbacks are replaced by shadows that append text records to one static
 * list. The tests cover the text field, text view, picker, address book and overlay. Records take
 * the forms id:text:pickedText, id:dismiss:index, id:cancel and id:click:address, so each test can
 * compare against plain strings. The contact lists are static on NativeActivitySmapBase, so they
 * and the callback list are cleared before each test, and both activities are torn down after it.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/** The engine's controls, built on a started UIActivity with a callback id as the engine builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UIControlsTest.ShadowUITextField.class, UIControlsTest.ShadowUIPicker.class,
        UIControlsTest.ShadowUIAddressBook.class})
public class UIControlsTest {
    // Shared by all three shadow classes, with entries kept in the order the callbacks fired.
    static final List<String> callbacks = new ArrayList<String>();

    @Implements(UITextField.class)
    public static class ShadowUITextField {
        @Implementation
        protected void textfield_callback_onTextChanged(int callbackId, String text, String pickedText) {
            callbacks.add(callbackId + ":" + text + ":" + pickedText);
        }
    }

    @Implements(UIPicker.class)
    public static class ShadowUIPicker {
        @Implementation
        protected void picker_callback_onDissmiss(int controlId, int selectIndex) {
            callbacks.add(controlId + ":dismiss:" + selectIndex);
        }
    }

    @Implements(UIAddressBook.class)
    public static class ShadowUIAddressBook {
        @Implementation
        protected void callback_onCancel(int callbackId) {
            callbacks.add(callbackId + ":cancel");
        }

        @Implementation
        protected void callback_onClick(int callbackId, String address) {
            callbacks.add(callbackId + ":click:" + address);
        }
    }

    private ActivityController<NativeActivitySmap> game;
    private ActivityController<UIActivity> controller;
    private UIActivity activity;

    @Before
    public void startActivity() {
        callbacks.clear();
        NativeActivitySmapBase.clearContacts();
        game = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        controller = Robolectric.buildActivity(UIActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    // Runs everything posted to the main looper; any control that changes views is checked only
    // after this call.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textFieldRoundTripsTextReportsTypingLimitsLengthAndPlacesItself() {
        UITextField field = new UITextField(activity, 4);
        idle();
        EditText edit = ReflectionHelpers.getField(field, "editText");
        // Matching root views show that the EditText was attached to this activity's window.
        assertSame(activity.getWindow().getDecorView().getRootView(), edit.getRootView());

        field.SetText("abc");
        idle();
        assertEquals("abc", field.GetText());
        // SetText itself fires a text-changed callback, and for plain ASCII the text and the
        // picked text are the same.
        assertEquals("4:abc:abc", callbacks.get(callbacks.size() - 1));

        edit.getText().append("\uD83D\uDE00d");
        // After an emoji and a letter are typed, the callback reports the full text first, then a
        // version where the emoji's surrogate pair is replaced by a single question mark.
        assertEquals("4:abc\uD83D\uDE00d:abc?d", callbacks.get(callbacks.size() - 1));

        // With a limit of 3, SetText("abcdef") keeps only the first 3 characters.
        field.SetMaxTextLength(3);
        field.SetText("abcdef");
        idle();
        assertEquals("abc", field.GetText());
        // IsOverLength compares the text with the length set by SetTextLength: the 3-character
        // text is over a length of 2 but not over a length of 3.
        field.SetTextLength(2);
        assertTrue(field.IsOverLength());
        field.SetTextLength(3);
        assertFalse(field.IsOverLength());

        field.Hide();
        idle();
        assertFalse(field.IsShow());
        field.Show();
        idle();
        assertTrue(field.IsShow());

        field.SetRect(10, 20, 300, 40);
        idle();
        // SetRect stores x, y, width and height in the field's absolute layout params, in that
        // order.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(params.x, params.y, params.width, params.height));
    }

    @Test
    public void textViewRefusesANewlineAtTheLineLimitCollapsesRunsAndCountsTheRest() {
        UITextView view = new UITextView(activity, 6);
        // The view allows 20 characters and 2 line breaks here.
        view.SetDrawRect(0, 0, 600, 400);
        view.SetTextLength(20);
        view.SetLineBreakMax(2);
        idle();
        TextView rest = ReflectionHelpers.getField(view, "restNumView");

        // Of four newlines appended in a row, only two are kept, which matches the line-break
        // limit; the resulting 6 characters leave 20 − 6 = 14 shown in the counter.
        view.editText.getText().append("ab\n\n\n\ncd");
        idle();
        assertEquals("ab\n\ncd", view.GetText());
        assertEquals("14", rest.getText().toString());

        // With the text already at its line limit, one more newline is refused and the text stays
        // the same.
        assertTrue(view.editText.getLineCount() >= 2);
        view.editText.getText().append("\n");
        assertEquals("ab\n\ncd", view.GetText());

        // With a limit of 0, the new newline is dropped, while a length of 5 does not cut the
        // text: the counter shows 5 − 8 = −3 for the 8 characters, and editing is not reported as
        // ended.
        view.SetLineBreakMax(0);
        view.SetTextLength(5);
        view.editText.getText().append("x\ny");
        assertEquals("ab\n\ncdxy", view.GetText());
        assertEquals("-3", rest.getText().toString());
        assertFalse(view.IsEndTextEditting());
    }

    @Test
    public void pickerListsTheRangeReportsTheChosenIndexAndHides() {
        UIPicker picker = new UIPicker(activity, 8);
        // Three entries starting at base 5 give 5, 6 and 7, so position 1 reads "6" and choosing
        // it makes GetSelectNum return 6.
        picker.SetDataNum(3);
        picker.SetNumBase(5);
        picker.Show();
        idle();
        assertTrue(picker.IsShow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog);
        assertEquals(3, list.getCount());
        assertEquals("6", list.getItemAtPosition(1));

        // Clicking an item closes the dialog, and the dismiss callback reports the position, not
        // the shown value.
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("8:dismiss:1"), callbacks);
        assertEquals(6, picker.GetSelectNum());

        picker.Show();
        idle();
        // Hide closes a dialog that Show has opened again.
        picker.Hide();
        idle();
        assertFalse(picker.IsShow());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addressBookListsTheAddressesAndReportsAClickOrACancel() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // One contact with two email addresses; the list shows one row for each address.
        NativeActivitySmapBase.contactIds.add("1");
        NativeActivitySmapBase.contactEmails.put("1", new ArrayList<String>(Arrays.asList("a@example.com", "b@example.com")));
        NativeActivitySmapBase.contactNames.put("1", "Ann");
        UIAddressBook book = new UIAddressBook(activity, 9);
        book.Show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog);
        assertEquals(2, list.getCount());

        // Clicking the second row reports that address, closes the dialog and empties the contact
        // ids.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(Arrays.asList("9:click:b@example.com"), callbacks);
        assertFalse(dialog.isShowing());
        assertTrue(NativeActivitySmapBase.getContactIds().isEmpty());

        // Adding only the id back gives an empty list, and cancelling the dialog adds a cancel
        // record for id 9 as the second entry.
        NativeActivitySmapBase.contactIds.add("1");
        book.Show();
        idle();
        assertEquals(0, findList(dialog).getCount());
        dialog.cancel();
        idle();
        assertEquals("9:cancel", callbacks.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void overlayPlacesTheViewInTheActivityAndRemovingDetachesIt() {
        OverlayManager overlay = new OverlayManager(activity);
        View banner = new View(activity);
        // addView takes x, y, width and height followed by the view, and sets the position on the
        // overlay's layout rather than on the view itself.
        overlay.addView(30, 40, 200, 50, banner);
        idle();
        assertSame(activity.getWindow().getDecorView().getRootView(), banner.getRootView());
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) overlay.layout.getLayoutParams();
        assertEquals(Arrays.asList(30, 40, 200, 50), Arrays.asList(params.x, params.y, params.width, params.height));

        LinearLayout layout = overlay.layout;
        // removeLayout detaches the layout from its parent and the view from the layout.
        overlay.removeLayout();
        idle();
        assertEquals(null, layout.getParent());
        assertEquals(null, banner.getParent());
    }

    // Asserts that the dialog is showing, then finds the list by position: it is child 1 of the
    // first child of the dialog's content.
    private static ListView findList(Dialog dialog) {
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        return (ListView) layout.getChildAt(1);
    }
}
