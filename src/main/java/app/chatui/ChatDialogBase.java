/*
 * An abstract base with no members; DismissClickListener takes it as its constructor argument
 * type.
 */
package app.chatui;

public abstract class ChatDialogBase {



}
