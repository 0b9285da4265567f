/*
 * A base for pages: it holds a root view and a list of command buttons, and starts hidden. Hide
 * also hides every button label. BackPressed returns false by default, meaning the press was not
 * handled, and subclasses override it to claim the press.
 */
package intranet.UIPages;

import android.view.View;

import intranet.UIControls.CommandButton;

import java.util.ArrayList;

public abstract class SimplePage {
    // ---------------- Fields ----------------
    private View UIRoot;
    ArrayList<CommandButton> Commands;

    public SimplePage(View UI){
        UIRoot = UI;
        // Commands must exist before Hide runs, since Hide iterates it. This runs before any
        // subclass constructor body.
        Commands = new ArrayList<CommandButton>();
        Hide();
    }

    public View getUIRoot() {return UIRoot;}

    public void Show(){
        UIRoot.setVisibility(View.VISIBLE);
    }

    public void Hide(){
        UIRoot.setVisibility(View.GONE);
        for (CommandButton Button : Commands ) {
            Button.setLabelVisibility(false);
        }
    }

    public void AddCommand(CommandButton Command){
        Commands.add(Command);
    }

    public ArrayList<CommandButton> getCommands(){
        return Commands;
    }

    public boolean BackPressed(){
        return false;
    }
}
