package com.lorvetro.module.ui.activity;

/** The languages the weather module tells apart: Chinese searches the Chinese city list. */
public enum Language {
    zh_CN, en_US
}
