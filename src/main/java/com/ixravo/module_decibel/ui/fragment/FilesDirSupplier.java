package com.ixravo.module_decibel.ui.fragment;

import java.io.File;

import app.BaseApplication;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Supplies the application's internal files directory, where recordings are written.
 */
final class FilesDirSupplier extends Lambda<File> implements Function0<File> {
    public static final FilesDirSupplier INSTANCE = new FilesDirSupplier();

    FilesDirSupplier() {
        super(0);
    }

    @Override
    public final File invoke() {
        return BaseApplication.Companion.getContext().getFilesDir();
    }
}
