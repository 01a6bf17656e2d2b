// Stand-in of the host IDE: the status of the host, as JSON through Gson.
package com.intellij.remoteDev.hostStatus

import com.google.gson.Gson

data class UnattendedHostStatus(
  val pid: Long,
  val ideVersion: String,
  val jreVersion: String,
  val unattendedMode: Boolean,
  val isUnresponsive: Boolean,
  val isEventQueueResponsive: Boolean,
  val homePath: String,
  val remoteDevDirectLink: String?,
  val firstValue: String?,
  val secondValue: String?,
  val projectStatuses: List<UnattendedHostPerProjectStatus>? = null,
) {
  fun toJson(): String = Gson().toJson(this)
}
