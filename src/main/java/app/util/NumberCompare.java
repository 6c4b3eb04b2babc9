/*
 * Returns negative, zero or positive through Integer.compare, with no subtraction overflow.
 */
package app.util;

public class NumberCompare {

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }
}
