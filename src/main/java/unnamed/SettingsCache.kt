/*
 * Keeps process-wide in-memory settings and topic data. sysSetting starts as a default instance,
 * so readers find an object before any load.
 */
package unnamed

import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.api.bean.TopicData

/**
 * 系统设置和话题数据缓存
 * 维护应用级别的系统配置和话题数据的内存缓存
 */
class SettingsCache {

    companion object {

        var sysSetting: SysSetting? = SysSetting()

        var topicData: TopicData? = null

        var isTopicRefreshed: Boolean = false

        val isRequestingTopic: Boolean = false
    }
}
