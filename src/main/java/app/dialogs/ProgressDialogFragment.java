/*
 * A cancelable progress dialog that shows the progress_dialog layout in a transparent window with
 * no title. It is added through a plain fragment transaction.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wabco.eicher.R;

public class ProgressDialogFragment extends DialogFragment
{
    /**
     * The back key can cancel it; onCreateView stops taps outside the dialog from doing so.
     */
    public static ProgressDialogFragment newInstance()
    {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        frag.setCancelable(true);
        return frag;
    }

    /**
     * A plain commit throws IllegalStateException once the FragmentManager has saved its state, so
     * call this only while the host is active.
     */
    @Override
    public void show(FragmentManager fm, String tag)
    {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.progress_dialog, container, false);
        // getDialog() is present here because the fragment is shown as a dialog. requestFeature
        // must run before the dialog's content is set, which DialogFragment does after this method
        // returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }
}
