package com.obleno.core.zc.model

/** The remote config, one entry per SDK module id. */
class ZCConfig(val modules: Map<String, Any?>)
