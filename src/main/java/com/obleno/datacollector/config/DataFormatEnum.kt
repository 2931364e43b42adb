/*
 * Body formats an upload can use: JSON or protobuf.
 */
package com.obleno.datacollector.config

enum class DataFormatEnum { JSON, PROTOBUF }
