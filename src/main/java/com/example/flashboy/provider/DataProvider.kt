/*
 * Keeps app-wide state for the server list, the chosen server and the remote config in one
 * singleton, and runs the steps that fill it. init must run first, because it sets the context and
 * preferences that the config and sorting code read; it then starts loading on a background scope.
 * Server data flows from _vpsList into vpsList, and sortByCity then picks a preferred server and
 * reorders the list, publishing the pick through both chooseServer and chooseServerViewState.
 * dealConfig copies a loaded configBean into the flag, interval, ad and preference fields, and
 * getBestServers later reads the bestCountry value it saves.
 */
package com.example.flashboy.provider

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.example.flashboy.flashAd.AdManager
import com.example.flashboy.flashAd.base.AdWrapper
import com.example.flashboy.flashAd.base.getAdPlaceTag
import com.example.flashboy.network.bean.ConfigBean
import com.example.flashboy.network.bean.IpDataBean
import com.example.flashboy.network.bean.Server
import com.example.flashboy.network.bean.VpsBean
import com.example.flashboy.ui.main.logic.MainViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object holds the Application for the life of the process, so a static reference to a context
 * is kept here on purpose.
 */
@SuppressLint("StaticFieldLeak")
object DataProvider {
    /**
     * These lateinit fields throw if read before assignment, so code that may run early checks
     * _vpsList and fastServer with isInitialized first.
     */
    lateinit var context: Application
    lateinit var sp: SharedPreferences
    lateinit var _vpsList: VpsBean
    lateinit var fastServer: Server
    lateinit var optimalServer: Server
    lateinit var configBean: ConfigBean

    /**
     * These flags keep their false defaults until dealConfig copies the matching values from
     * configBean.
     */
    var advenTure = false
    var harMony = false
    var isBlackList = false
    var serverlistback = false
    var startAd = false
    var sunShine = false
    var wonderLust = false
    var ipBean: IpDataBean? = null

    val TAG = "ConfigLog"
    /**
     * Both values are in milliseconds: 3,600,000 is 60 minutes and 60,000 is 1 minute, and
     * dealConfig overwrites them only with positive config values.
     */
    var maxconnect = 3600000L
    var obtainget = 60000L

    /**
     * This is a var because classifyByCity replaces it with a new list instead of editing it in
     * place.
     */
    var vpsList: SnapshotStateList<Server> = mutableStateListOf()
    /**
     * Both this and chooseServerViewState carry the selected server, and every selection path in
     * this object sets them together.
     */
    val chooseServer = MutableLiveData<Server>()
    val chooseServerViewState: MutableState<Server?> = mutableStateOf(null)
    var defaultNodeFlow = MutableStateFlow(false)

    val coroutineScope by lazy {
        IoSupervisorScope
    }

    /**
     * context and sp are set synchronously before the launch, so they are ready for the background
     * work; init returns before any loading finishes.
     */
    fun init(application: Application) {
        this.context = application
        this.sp = context.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)
        coroutineScope.launch {
            // A blacklisted client only loads the server list (the bundled one if the fetch fails)
            // and skips the config and IP steps below.
            if (isBlackList) {
                defaultVpnServers()
                return@launch
            }
            InitTask().invoke(coroutineScope)
        }
    }


    /**
     * The refetch Job is started before the cached config is applied and is returned so the caller
     * can control it.
     */
    suspend fun useCacheConfig(): Job = withContext(Dispatchers.IO) {
        val refetchVps = refetchVps()
        // The cached config.txt, else the bundled config, is applied before the network fetch.
        coroutineScope.loadCachedConfig()
        refetchVps
    }

    suspend fun defaultVpnServers(): Boolean = withContext(Dispatchers.IO) {
        fetchVpnServers()
    }

    /**
     * The asset stream is closed by use, and if reading or parsing fails, configBean keeps
     * whatever value it had before.
     */
    internal fun useDefaultConfig() {
        try {
            val configFile = "config.json"
            context.assets.open(configFile).use { inputStream ->
                val buffer = inputStream.readBytes()
                val s = buffer.decodeToString()
                configBean = Gson().fromJson(s, ConfigBean::class.java)
            }
        } catch (e: Exception) {
            // 本地配置读取失败时保留原有配置
        }

    }

    /**
     * 定时刷新配置
     *
     */
    internal suspend fun refreshConfig(): Job {
        return withContext(Dispatchers.IO) {
            // the polling runs in coroutineScope, so withContext does not wait for it
            coroutineScope.startConfigPolling()
        }

    }


    /**
     * 对vps服务器列表进行排序，并找出最优服务器
     *
     */
    internal suspend fun handleVpsData() = withContext(Dispatchers.IO) {
        // With no fetched data yet, vpsList is left unchanged.
        if (!this@DataProvider::_vpsList.isInitialized) {
            return@withContext
        }
        // The free list is copied before vpsList is cleared, so a change to _vpsList during the
        // refill cannot alter the copy.
        val tempList = _vpsList.responseData.freeLists.toList()
        vpsList.clear()
        vpsList.addAll(tempList)
        // With an empty list, no task runs and fastServer stays unset.
        if (vpsList.isNotEmpty()) {
            // Every server is pinged before the list is sorted.
            HandleVpsDataTask().invoke(this)
        }
    }

    /**
     * 按城市对服务器进行排序，筛选出最优服务器并重新整理列表
     *
     * @param list
     */
    internal fun sortByCity(list: MutableList<Server>) {
        // Precondition: list must be non-empty, or list.first() below throws
        // NoSuchElementException.
        if (list.size > 1) {
            list.sortBy { it.city }
        }
        // 筛选出最优服务器节点
        val bestContain = getBestServers(list)
        // 节点不存在该选项时，默认使用当前列表第一节点
        if (bestContain.isEmpty()) {
            // Fallback example: with a preference of "US" and no US server, the first server by
            // city becomes the only candidate.
            bestContain.add(list.first())
        }

        // 根据最优节点最优服务器
        chooseServerByGood(bestContain)
        classifyByCity(allList = list, goodList = bestContain)
    }

    /**
     * 根据最优节点最优服务器
     *
     * @param bestContain
     */
    private fun chooseServerByGood(bestContain: MutableList<Server>) {
        //从bestContain中选出servereLoad最小的服务器
        val minServereLoad = bestContain.minByOrNull { it.servereLoad } ?: return
        //在bestContain中选出servereLoad不超过minServereLoad的1.5倍的所有服务器，从中随机选择一个
        val randItem = bestContain.filter {
            // Example: loads 10, 14 and 16 give a limit of 15, so one of the first two is picked
            // at random.
            it.servereLoad <= minServereLoad.servereLoad * 1.5
        }.random()
        // fastServer and optimalServer point to the same pick, and the view state is set directly
        // while the LiveData is posted asynchronously.
        randItem.isSelect.value = true
        fastServer = randItem
        chooseServerViewState.value = randItem
        chooseServer.postValue(randItem)
        this.optimalServer = randItem
    }

    /**
     * 将最优节点放在列表顶部，其余节点排在其后
     *
     * @param allList
     * @param goodList
     */
    private fun classifyByCity(
        allList: MutableList<Server>,
        goodList: MutableList<Server>
    ) {
        // This removes the good servers from the caller's list itself, so after the call, allList
        // holds only the remaining servers.
        allList.removeAll(goodList)
        goodList.addAll(allList)
        // The resulting order is the good servers by ping, then the rest still sorted by city.
        vpsList = goodList.toMutableStateList()
    }

    /**
     * 筛选出符合条件的服务器
     *
     * @param list
     * @return
     */
    private fun getBestServers(list: MutableList<Server>): MutableList<Server> {
        val bestContain = mutableListOf<Server>()
        // dealConfig writes bestCountry from the config's advancecon, and "US" is used until then.
        val country = sp.getString("bestCountry", "US")!!
        val bestCountryArray = country.split(",")
        if (bestCountryArray.isNotEmpty()) {
            bestCountryArray.forEach {
                // find takes only the first server whose abbr matches, so each country entry adds
                // at most one server, compared without case.
                list.find { serve ->
                    serve.abbr.equals(it, true)
                }?.let {
                    bestContain.add(it)
                }
            }
            //若筛选完后最优节点列表为空，则不需要进行后续操作
            if (bestContain.isEmpty()) {
                return bestContain
            }
            if (bestContain.size > 1) {
                //最优节点进行排序-ping值从小到大
                bestContain.sortBy { it.ping }
            }
            //选出ping值不超过ping排第一的服务器ping值1.5倍的list
            val pingValue = bestContain.first().ping * 1.5F
            return bestContain.filter {
                it.ping <= pingValue
            }.toMutableList()

        }
        return bestContain
    }

    internal suspend fun fetchConfig(): Int = withContext(Dispatchers.IO) {
        pullConfig()
    }


    internal suspend fun cacheConfig() = withContext(Dispatchers.IO) {
        writeConfigFile()
    }

    /**
     * 根据配置更新开关、时间间隔、广告配置和最优国家
     */
    internal fun dealConfig() {
        // If configBean is not yet set, the access exception is caught here, and any fields
        // assigned before the failure keep their new values.
        try {
            sunShine = configBean.responseData.sunShine
            advenTure = configBean.responseData.advenTure
            harMony = configBean.responseData.harMony
            wonderLust = configBean.responseData.wonderLust
            serverlistback = configBean.responseData.serverlistback
            startAd = configBean.responseData.startAd
            // 配置中的时间以分钟为单位
            if (configBean.responseData.maxconnect > 0) {
                // Example: a maxconnect of 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms.
                maxconnect = configBean.responseData.maxconnect * 60 * 1000L
            }
            if (configBean.responseData.obtainget > 0) {
                obtainget = configBean.responseData.obtainget * 60 * 1000L
            }
            configBean.responseData.outerConfigs?.let { outerConfigs ->
                val map = mutableMapOf<String, AdWrapper>()
                // Configs with an empty innerAdList are skipped, and a repeated ad_local
                // overwrites the earlier entry in the map.
                outerConfigs.forEach { config ->
                    config.innerAdList.firstOrNull()?.let {
                        map[config.ad_local] = AdWrapper(
                            getAdPlaceTag(config.ad_local),
                            config.adOpen,
                            config.innerAdList.sortedByDescending { ad -> ad.weight }
                        )
                    }
                }
                // A maxclicknav of zero or less is passed as 999.
                AdManager.initAdMapConfig(
                    map,
                    if (configBean.responseData.maxclicknav <= 0) 999 else configBean.responseData.maxclicknav
                )
            }
            // Only positive values are stored, so an earlier splashTime survives a zero or
            // negative value in the config.
            if (configBean.responseData.launchlimit > 0) {
                sp.edit {
                    putInt("splashTime", configBean.responseData.launchlimit)
                }
            }
            if (!configBean.responseData.advancecon.isNullOrEmpty()) {
                sp.edit {
                    putString("bestCountry", configBean.responseData.advancecon)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun fetchIpLocation(): IpDataBean? = withContext(Dispatchers.IO) {
        pullIpLocation()
    }

    private suspend fun refetchVps(): Job = withContext(Dispatchers.IO) {
        // The periodic reload runs in coroutineScope, so this returns its Job at once.
        RefetchVpsTask().invoke(coroutineScope)
    }

    /**
     * Until a fast server exists, this only raises defaultNodeFlow and leaves the current
     * selection unchanged.
     */
    fun chooseFastServer() {
        if (!this::fastServer.isInitialized) {
            defaultNodeFlow.value = true
            return
        }
        // The auto-connect flag is set before the server is published, so observers of
        // chooseServer see it already set.
        MainViewModel.isAutoConnectLink = true
        chooseServer.postValue(fastServer)
        chooseServerViewState.value = fastServer
    }
}
