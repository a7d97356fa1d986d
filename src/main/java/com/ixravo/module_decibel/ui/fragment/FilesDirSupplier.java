/*
 * Supplies the application's files directory, which the fragment resolves lazily and uses as the
 * folder for recordings.
 */
package com.ixravo.module_decibel.ui.fragment;

import java.io.File;

import app.BaseApplication;

import kotlin.jvm.functions.Function0;

final class FilesDirSupplier implements Function0<File> {
    public static final FilesDirSupplier INSTANCE = new FilesDirSupplier();

    FilesDirSupplier() {
    }

    @Override
    public final File invoke() {
        return BaseApplication.Companion.getContext().getFilesDir();
    }
}
