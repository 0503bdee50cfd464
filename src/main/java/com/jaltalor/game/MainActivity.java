package com.jaltalor.game;

import com.jaltalor.activity.AdxActivity;

/**
 * The game screen.
 */
public class MainActivity extends AdxActivity {
}
