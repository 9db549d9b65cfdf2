/*
 * Contract for reading the text content of a file by its name.
 */
package app.auth

interface ContextFileReader {
    fun readFile(fileName: String): String
}
