/*
 * The two networks, each with the lowercase id that the network setting is matched against and
 * that logs print.
 */
package adnetwork

enum class AdNetworkType(val id: String) {
    ADMOB("admob"),
    HUAWEI("huawei"),
}
