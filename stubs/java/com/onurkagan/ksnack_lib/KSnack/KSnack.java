// Stand-in for KSnack (not served by any registry here): the type alone; the app only declares a field.
package com.onurkagan.ksnack_lib.KSnack;

public class KSnack {
}
