/*
 * Letter header row in the app picker; view type 0 makes the select grid give it a full row.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

class DividerItem implements QuickAppItem {

    private Character letter;

    Character getLetter() {
        return letter;
    }

    void setLetter(Character letter) {
        this.letter = letter;
    }

    @Override
    public int getViewType() {
        return 0;
    }

}
