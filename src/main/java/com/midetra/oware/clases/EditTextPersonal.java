/*
 * An EditText for the chat whose input connection turns a one-character soft-keyboard delete into
 * backspace key events. Its backspace handling removes, in one step, a whole five-character key of
 * EmojiMap that sits just before a collapsed cursor. The view hands every input method a
 * PersonalInputConnection wrapper. Its deleteSurroundingText feeds sendKeyEvent, which reads and
 * rewrites the outer view's text and selection and reformats the remaining text with
 * TextFormatter.
 */
package com.midetra.oware.clases;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.midetra.oware.ChatActivity;

import app.emoji.EmojiMap;

import app.text.emoji.span.TextFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase que gestiona el contenido de un EditText personalizado para el chat
 */

public class EditTextPersonal extends EditText {

    public EditTextPersonal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Editable getText() {
        return super.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the keyboard gets is wrapped with mutable set to true, so both
        // delete paths below reach this view's backspace logic.
        return new PersonalInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public class PersonalInputConnection extends InputConnectionWrapper {

        public PersonalInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * DOWN is sent before UP, and && stops after a false DOWN. So when sendKeyEvent removes a
         * whole key, it returns false, no UP is sent and this call reports false. Any other pair
         * of lengths goes to the wrapped connection unchanged.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleteSurroundingText(1, 0) is treated as a backspace key press
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            return super.getTextBeforeCursor(n, flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            return super.getTextAfterCursor(n, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return super.getSelectedText(flags);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // On backspace, a whole 5-character emoticon code before the cursor is removed at once
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Only a DEL down event with no selected range and at least five characters
                    // before the cursor is checked; any other event goes straight to the wrapped
                    // connection.
                    HashMap<String, int[]> emoticonos = EmojiMap.getInstance();
                    CharSequence text = EditTextPersonal.this.getText().toString();
                    int selplace = EditTextPersonal.this.getSelectionStart();

                    int longitudSel = 5;

                    if (selplace == EditTextPersonal.this.getSelectionEnd()) {
                        if (selplace >= longitudSel) {
                            boolean found = false;
                            String code = text.subSequence((selplace) - longitudSel, selplace).toString();

                            // This loop finds an exact match among the map's keys, as containsKey
                            // would; the int[] values are not read here.
                            for (Map.Entry<String, int[]> entry : emoticonos.entrySet()) {
                                if (entry.getKey().equals(code)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                // Example: with the text "ab", then a five-character key, then
                                // "c", and the cursor at 7, the text becomes "abc" and the cursor
                                // moves to 2.
                                text = text.subSequence(0, (selplace) - longitudSel).toString() + text.subSequence(selplace, text.length());
                                // The whole remaining text is formatted again and replaces the
                                // content, which also moves the cursor, so the selection is set
                                // afterwards.
                                EditTextPersonal.this.setText(TextFormatter.format(ChatActivity.appContext, (String) text));
                                setSelection(selplace - longitudSel, selplace - longitudSel);
                                // Returning false here keeps the wrapped connection from also
                                // deleting one character.
                                return false;
                            }
                        }
                    }
                }
            }

            return super.sendKeyEvent(event);
        }
    }
}
