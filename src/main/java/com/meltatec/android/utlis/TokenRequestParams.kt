/*
 * Names the field map filled and sent by the token request.
 */
package com.meltatec.android.utlis

import com.meltatec.android.networks.HashMapNull

class TokenRequestParams : HashMapNull()
