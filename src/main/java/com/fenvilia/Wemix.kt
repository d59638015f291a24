/*
 * Declares an empty class that holds no state; its only member is Kotlin's implicit no-argument
 * constructor.
 */
package com.fenvilia

class Wemix {
}
