/*
 * Server list response; freeLists is empty when the JSON has none.
 */
package com.example.flashboy.network.bean

data class VpsBean(val responseData: ResponseData = ResponseData()) {
    data class ResponseData(val freeLists: List<Server> = listOf())
}
