package com.pelvovan.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The books found on the device, import, selection and removal. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun listsTheDeviceBooksWithFormatSizeAndSentMark() {
        val sent = deviceBook("Download/Dom Casmurro.epub", 1_572_864)
        deviceBook("Livros/Iracema.PDF")
        deviceBook("Livros/sub/O Guarani.mobi")
        deviceBook("Livros/notas.txt")
        launchApp(testServer()) { it.markBookAsSent(sent.absolutePath) }
        compose.waitForText("Dom Casmurro")
        for (text in listOf("Iracema", "O Guarani", "EPUB", "PDF", "MOBI", "1.5 MB", "✓ ENVIADO")) {
            compose.onNodeWithText(text).assertExists()
        }
        compose.onAllNodesWithText("notas").assertCountEquals(0)
        compose.onAllNodesWithText("✓ ENVIADO").assertCountEquals(1)
    }

    @Test
    fun removesTheSelectedBooksForGood() {
        deviceBook("Livros/Iracema.pdf")
        deviceBook("Livros/Senhora.epub")
        launchApp(testServer()) { it.saveKindleEmails(listOf(kindle)) }
        compose.waitForText("Iracema")
        compose.onNodeWithText("Remover").performClick()
        compose.waitForText("Selecione ao menos um livro para remover.")

        compose.onNodeWithText("Iracema").performClick()
        compose.waitForText("1 livro(s) selecionado(s)")
        compose.onNodeWithText("Status").performClick()
        assertEquals("E-mail Kindle: eu@kindle.com\nTotal de livros: 2", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Remover").performClick()
        compose.waitForText("1 livro(s) excluído(s) da lista.")
        compose.onAllNodesWithText("Iracema").assertCountEquals(0)

        // A new scan (the refresh button) does not bring it back.
        compose.onNodeWithText("Senhora").assertExists()
        compose.onNode(hasContentDescription("Atualizar")).performClick()
        compose.waitForText("Senhora")
        compose.onAllNodesWithText("Iracema").assertCountEquals(0)
    }

    @Test
    fun importsThePickedBookAtTheTopAndSendsItWithAutoSend() {
        val picked = File.createTempFile("picked", "dir").apply { delete(); mkdirs() }.resolve("Memórias Póstumas.epub")
        picked.writeText("conteúdo do livro")
        Robolectric.setupContentProvider(PickedFiles::class.java, "test.picked")
        deviceBook("Livros/Iracema.pdf")
        val server = testServer()
        val scenario = launchApp(server) {
            it.setAutoSendEnabled(true)
            it.saveKindleEmails(listOf(kindle))
        }
        compose.waitForText("Iracema")
        compose.onNodeWithText("Importar", useUnmergedTree = true).performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.picked${picked.path}")))
        }
        compose.waitForText("Livro 'Memórias Póstumas' adicionado!")
        compose.waitForText("✓ ENVIADO")
        val titles = compose.onAllNodesWithText("Memórias Póstumas").fetchSemanticsNodes()
        assertTrue(titles.first().boundsInRoot.top < compose.onNodeWithText("Iracema").fetchSemanticsNode().boundsInRoot.top)
        assertTrue(server.sentBooks().single().contains("conteúdo do livro"))
        // It is stored: a new scan still lists it.
        compose.onNode(hasContentDescription("Atualizar")).performClick()
        compose.waitForText("Memórias Póstumas")
    }

    /** A document provider as the picker hands one over: content://test.picked/<file path>. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(File(uri.path!!).name, File(uri.path!!).length()))
            }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "application/epub+zip"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
