/*
 * A confirmation dialog for logging out, wired like the delete-user dialog. Its confirm and cancel
 * buttons call the matching ExitLoginListener methods, the dialog cannot be cancelled, and it
 * never dismisses itself. A listener must be set before either button is tapped.
 */
package com.elmemex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elmemex.measure.R;

public class DialogExitLogin extends DialogFragment {

        private Context context;

        private ExitLoginListener listener;

        public void setListener(ExitLoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // Kept so onCreateView can inflate the layout with the attaching context.
            this.context = context;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // With cancelling turned off, closing the dialog is left to the listener.
            setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_login, container, false);
            view.findViewById(R.id.exitConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirm();
                }
            });
            view.findViewById(R.id.exitCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                }
            });
            return view;
        }

        /**
         * onConfirm and onCancel map directly to the exitConfirm and exitCancel buttons.
         */
        public interface ExitLoginListener {
            void onConfirm();
            void onCancel();
        }


    }
