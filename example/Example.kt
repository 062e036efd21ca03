// The host's part: opens a file in a main editor and prints whether the toolbar shows.
import com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar.KubernetesFloatingToolbarProvider
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.toolbar.floating.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import kotlin.system.exitProcess

/**
 * args[0] is the path of the file to open; its whole text is read into the document.
 */
fun main(args: Array<String>) {
  val file = File(args[0])
  val project = Project()
  val editor = Editor(Document(file.readText(), VirtualFile(file.name)), EditorKind.MAIN_EDITOR)
  // Both the MAIN_EDITOR kind and INSIDE_MAIN_EDITOR set to true are needed for the provider to
  // accept the editor.
  val dataContext = DataContext(mapOf(CommonDataKeys.PROJECT to project, CommonDataKeys.EDITOR to editor, INSIDE_MAIN_EDITOR to true))
  // Registration happens inside this constructor, and the toolbar starts hidden.
  val toolbar = EditorFloatingToolbar(KubernetesFloatingToolbarProvider(), dataContext, project)
  // Gives the asynchronous checks time to run before the result is read.
  Thread.sleep(500)
  println("toolbar shown: ${toolbar.isVisible}")
  // Cancels the project's coroutine scope and disposes whatever was registered under it.
  Disposer.dispose(project)
  exitProcess(0)
}
