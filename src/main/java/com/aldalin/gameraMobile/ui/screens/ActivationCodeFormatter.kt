/*
 * Handles input changes by normalizing typed text into a dash-grouped activation code and writing
 * it to the shared MutableState.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.runtime.MutableState

internal class ActivationCodeFormatter(
    private val activationCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Uppercases the text, then keeps only letters and digits, so "ab1-cd" becomes "AB1CD".
        val cleaned = input.uppercase()
            .filter { it.isLetterOrDigit() || it == '-' }
            .filter { it.isLetterOrDigit() }

        // Groups of four characters joined by dashes, at most 14 characters long
        val formatted = buildString {
            cleaned.forEachIndexed { index, char ->
                if (index != 0 && index % 4 == 0 && length < 14) {
                    append('-')
                }

                // Once the code reaches 14 characters, later characters are dropped, so 16 input
                // characters give "ABCD-EFGH-JKLM".
                if (length < 14 || (length == 14 && char == '-')) {
                    append(char)
                }
            }
        }

        activationCode.value = formatted
    }
}
