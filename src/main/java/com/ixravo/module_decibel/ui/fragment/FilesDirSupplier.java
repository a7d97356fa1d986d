package com.ixravo.module_decibel.ui.fragment;

import java.io.File;

import app.BaseApplication;

import r7.a_2;

import s7.i_2;

/**
 * Supplies the application's internal files directory, where recordings are written.
 */
final class FilesDirSupplier extends i_2<File> implements a_2<File> {
    public static final FilesDirSupplier INSTANCE = new FilesDirSupplier();

    FilesDirSupplier() {
        super(0);
    }

    @Override
    public final File invoke() {
        return BaseApplication.Companion.getContext().getFilesDir();
    }
}
