package com.meltatec.android.activity

import com.meltatec.android.networks.HashMapNull

class LunbanParamsMap : HashMapNull()
