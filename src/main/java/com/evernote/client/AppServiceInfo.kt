/*
 * Service info that pairs the service host required by ServiceInfo with a shard id.
 */
package com.evernote.client

import service.ServiceInfo

data class AppServiceInfo(override val serviceHost: String, val shardId: String) : ServiceInfo
