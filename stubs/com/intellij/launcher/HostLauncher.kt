// Stand-in of the host IDE's launcher: starts the command that the plug-in's descriptor registers under the first argument.
package com.intellij.launcher

import com.intellij.openapi.application.ModernApplicationStarter
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess
import org.w3c.dom.Element

suspend fun main(args: Array<String>) {
  val loader = Thread.currentThread().contextClassLoader
  // Reads only the first META-INF/plugin.xml the class loader finds, unlike the host IDE, which
  // collects appStarter entries from all loaded plugins.
  val starters = loader.getResourceAsStream("META-INF/plugin.xml").use {
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).getElementsByTagName("appStarter")
  }
  val entry = (0 until starters.length).map { starters.item(it) as Element }.firstOrNull { it.getAttribute("id") == args.firstOrNull() }
  if (entry == null) {
    System.err.println(if (args.isEmpty()) "No command id given" else "Unknown command id: ${args[0]}")
    exitProcess(1)
  }
  val starter = Class.forName(entry.getAttribute("implementation"), true, loader).getDeclaredConstructor().newInstance()
  (starter as ModernApplicationStarter).start(args.toList())
}
