// Stand-in for the ripple library's RippleAnimationListener (com.andexert.library), which lollipin's keypad
// buttons implement: told when a press on the RippleView ends.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
