/*
 * Holds two static lookup tables from emoticon text tokens to drawable resource ids, built once
 * when the class initializes. moods is keyed by bracketed tokens such as "[微笑]", the form that
 * matches a token written inside text, while moods_choose is keyed by bare names without brackets.
 * Every moods_choose name, wrapped in brackets, is also a moods key with the same drawable, so a
 * name taken from moods_choose can be turned into its token and resolved through moods. Both
 * tables are HashMaps, so iterating them does not follow the order of the put calls.
 */
package com.obvaren.emicall.utils;

import com.obvaren.emicall.R;

import java.util.HashMap;

/**
 * Has no methods or instance state; callers read the two public static maps directly, and since
 * the fields are neither final nor wrapped, any caller can also add, replace or remove entries for
 * every other user of the class.
 */
public class EmotionUtils {

    /**
     * 表情设置
     */
    public static HashMap<String, Integer> moods = new HashMap<String, Integer>() {
        {
            // The outer braces create an anonymous HashMap subclass and these inner braces are its
            // instance initializer, so every put below runs once, when the static field is
            // assigned during class initialization. A lookup such as moods.get("[微笑]") returns the
            // boxed R.drawable id; a key must match exactly, brackets included, so "微笑" or any
            // unlisted token returns null and callers must check before using the value.
            put("[安静]", R.drawable.anjing_small);
            put("[白脸]", R.drawable.bailian_small);
            put("[吹哨]", R.drawable.chuishao_small);
            put("[大笑]", R.drawable.daxiao_small);
            // "[得意]" is the first key given a value here that is put again in the tail block
            // further down; for any such key the last put wins, so changing the drawable in only
            // this earlier line would have no effect while the later line still exists.
            put("[得意]", R.drawable.deyi_small);
            put("[尴尬]", R.drawable.ganga_small);
            put("[害羞]", R.drawable.haixiu_small);
            put("[饥饿]", R.drawable.jie_small);
            put("[激动]", R.drawable.jidong_small);
            put("[开心]", R.drawable.kaixin_small);
            put("[苦脸]", R.drawable.kulian_small);
            put("[快乐]", R.drawable.kuaile_small);
            put("[勉强]", R.drawable.mianqiang_small);
            put("[亲亲]", R.drawable.qinqin_small);
            put("[亲吻]", R.drawable.qinwen_small);
            put("[色咪]", R.drawable.semi_small);
            put("[思考]", R.drawable.sikao_small);
            put("[微笑]", R.drawable.weixiao_small);
            put("[喜欢]", R.drawable.xihuan_small);
            put("[眨眼]", R.drawable.zayan_small);
            put("[白眼]", R.drawable.baiyan_small);
            put("[悲伤]", R.drawable.beishang_small);
            put("[笨拙]", R.drawable.benzhuo_small);
            put("[鼻涕]", R.drawable.biti_small);
            put("[闭嘴]", R.drawable.bizui_small);
            put("[表情]", R.drawable.biaoqing_small);
            put("[不开]", R.drawable.bukai_small);
            put("[沉默]", R.drawable.chengmo_small);
            put("[喘息]", R.drawable.chuanxi_small);
            put("[讽刺]", R.drawable.fengci_small);
            put("[缓解]", R.drawable.huanjie_small);
            put("[哭泣]", R.drawable.kuqi_small);
            put("[睡觉]", R.drawable.shuijiao_small);
            put("[调皮]", R.drawable.tiaopi_small);
            put("[调情]", R.drawable.tiaoqing_small);
            put("[无情]", R.drawable.wuqing_small);
            put("[严肃]", R.drawable.yansu_small);
            put("[厌倦]", R.drawable.yanjuan_small);
            put("[拥抱]", R.drawable.yongbao_small);
            put("[执着]", R.drawable.zhizhuo_small);
            put("[暴怒]", R.drawable.baonu_small);
            put("[大哭]", R.drawable.daku_small);
            put("[呆子]", R.drawable.daizi_small);
            put("[愤怒]", R.drawable.fennu_small);
            put("[哈欠]", R.drawable.haqie_small);
            put("[害怕]", R.drawable.haipa_small);
            put("[厚脸]", R.drawable.houlian_small);
            put("[紧张]", R.drawable.jinzhang_small);
            put("[惊讶]", R.drawable.jinya_small);
            put("[口罩]", R.drawable.kouzhao_small);
            put("[眉头]", R.drawable.meitou_small);
            put("[美元]", R.drawable.meiyuan_small);
            put("[迷惑]", R.drawable.mihuo_small);
            put("[难过]", R.drawable.nanguo_small);
            put("[努力]", R.drawable.nuli_small);
            put("[生病]", R.drawable.shengbing_small);
            put("[吐舌]", R.drawable.tushe_small);
            put("[羞愧]", R.drawable.xiukui_small);
            put("[忧伤]", R.drawable.youshang_small);
            put("[忧郁]", R.drawable.youyu_small);
            put("[按摩]", R.drawable.anmo_small);
            put("[地主]", R.drawable.dizhu_small);
            put("[工人]", R.drawable.gongren_small);
            put("[公主]", R.drawable.gongzhu_small);
            put("[警察]", R.drawable.jingcha_small);
            put("[老人]", R.drawable.laoren_small);
            put("[老外]", R.drawable.laowai_small);
            put("[理发]", R.drawable.lifa_small);
            put("[脸红]", R.drawable.lianhong_small);
            put("[迷茫]", R.drawable.mimang_small);
            put("[魔鬼]", R.drawable.mogui_small);
            put("[男人]", R.drawable.nanren_small);
            put("[女性]", R.drawable.nvxing_small);
            put("[疲惫]", R.drawable.pibei_small);
            put("[生气]", R.drawable.shengqi_small);
            put("[我汗]", R.drawable.wohan_small);
            put("[我晕]", R.drawable.woyun_small);
            put("[忧虑]", R.drawable.youlv_small);
            put("[龇牙]", R.drawable.ziya_small);
            put("[紫色]", R.drawable.zise_small);
            put("[阿三]", R.drawable.asan_small);
            put("[吃面]", R.drawable.chimian_small);
            put("[反对]", R.drawable.fandui_small);
            put("[刮冰]", R.drawable.guabing_small);
            put("[好的]", R.drawable.haode_small);
            put("[回答]", R.drawable.huida_small);
            put("[间谍]", R.drawable.jiandie_small);
            put("[剪影]", R.drawable.jianying_small);
            put("[鞠躬]", R.drawable.jugong_small);
            put("[男孩]", R.drawable.nanhai_small);
            put("[女孩]", R.drawable.nvhai_small);
            put("[女郎]", R.drawable.nvlang_small);
            put("[女人]", R.drawable.nvren_small);
            put("[身像]", R.drawable.shengxiang_small);
            put("[圣诞]", R.drawable.shengdan_small);
            put("[天使]", R.drawable.tianshi_small);
            put("[头盔]", R.drawable.toukui_small);
            put("[卫兵]", R.drawable.weibin_small);
            put("[下雨]", R.drawable.xiayu_small);
            put("[婴儿]", R.drawable.yinger_small);
            put("[骨肉]", R.drawable.gutou_small);
            put("[怪物]", R.drawable.guaiwu_small);
            put("[行人]", R.drawable.xingren_small);
            put("[皇冠]", R.drawable.huangguan_small);
            put("[奖杯]", R.drawable.jiangbei_small);
            put("[戒指]", R.drawable.jiezhi_small);
            put("[举起]", R.drawable.juqi_small);
            put("[噘脸]", R.drawable.juelian_small);
            put("[骷髅]", R.drawable.kulou_small);
            put("[颅骨]", R.drawable.lugu_small);
            put("[面包]", R.drawable.mianbao_small);
            put("[奶瓶]", R.drawable.naiping_small);
            put("[祈祷]", R.drawable.qidao_small);
            put("[庆祝]", R.drawable.qingzhu_small);
            put("[说话]", R.drawable.shuohua_small);
            put("[小鬼]", R.drawable.xiaogui_small);
            put("[新娘]", R.drawable.xinliang_small);
            put("[雪糕]", R.drawable.xuegao_small);
            put("[支持]", R.drawable.zhichi_small);
            put("[皱眉]", R.drawable.zhoumei_small);
            put("[衬衫]", R.drawable.chenshan_small);
            put("[短跑]", R.drawable.duanpao_small);
            put("[高跟]", R.drawable.gaogeng_small);
            put("[购物]", R.drawable.gouwu_small);
            put("[和服]", R.drawable.hefu_small);
            put("[口水]", R.drawable.koushui_small);
            put("[裤子]", R.drawable.kuzi_small);
            put("[帽子]", R.drawable.maozi_small);
            put("[玫瑰]", R.drawable.meigui_small);
            put("[墨镜]", R.drawable.mojing_small);
            put("[内衣]", R.drawable.neiyi_small);
            put("[祈珠]", R.drawable.qizhu_small);
            put("[裙子]", R.drawable.qunzi_small);
            put("[食人]", R.drawable.shiren_small);
            put("[书包]", R.drawable.shubao_small);
            put("[酥饼]", R.drawable.shubing_small);
            put("[外星]", R.drawable.waixing_small);
            put("[休闲]", R.drawable.xiuxian_small);
            put("[妖精]", R.drawable.yaojing_small);
            put("[钻石]", R.drawable.zhuanshi_small);
            put("[爱心]", R.drawable.aixin_small);
            put("[鼻子]", R.drawable.bizi_small);
            put("[鄙视]", R.drawable.bishi_small);
            put("[单眼]", R.drawable.danyan_small);
            put("[耳朵]", R.drawable.erduo_small);
            put("[脚印]", R.drawable.jiaoyin_small);
            put("[揪心]", R.drawable.jiuxin_small);
            put("[情书]", R.drawable.qingshu_small);
            put("[舌头]", R.drawable.shetou_small);
            put("[双心]", R.drawable.shuangxin_small);
            put("[思想]", R.drawable.sixiang_small);
            put("[跳舞]", R.drawable.tiaowu_small);
            put("[吻痕]", R.drawable.wenheng_small);
            put("[心碎]", R.drawable.xinshui_small);
            put("[心星]", R.drawable.xinxing_small);
            put("[眼睛]", R.drawable.yanjing_small);
            put("[衣服]", R.drawable.yifu_small);
            put("[语言]", R.drawable.yuyin_small);
            put("[炸弹]", R.drawable.zhadan_small);
            put("[钟情]", R.drawable.zhongqing_small);
            put("[标志]", R.drawable.biaozhi_small);
            put("[不行]", R.drawable.buxing_small);
            put("[打你]", R.drawable.dani_small);
            put("[鼓掌]", R.drawable.guzhang_small);
            put("[挥手]", R.drawable.huishou_small);
            put("[肌肉]", R.drawable.jirou_small);
            put("[禁止]", R.drawable.jinzhi_small);
            put("[胜利]", R.drawable.shengli_small);
            put("[石头]", R.drawable.shitou_small);
            put("[双手]", R.drawable.shuangshou_small);
            put("[同意]", R.drawable.tongyi_small);
            put("[向上]", R.drawable.xiangshang_small);
            put("[向下]", R.drawable.xiangxia_small);
            put("[向右]", R.drawable.xiangyou_small);
            put("[向左]", R.drawable.xiangzuo_small);
            put("[写作]", R.drawable.xiezuo_small);
            put("[赞成]", R.drawable.zancheng_small);
            put("[指甲]", R.drawable.zhijia_small);
            put("[中指]", R.drawable.zhongzhi_small);
            put("[嘴巴]", R.drawable.zuiba_small);
            put("[满意]", R.drawable.manyi_small);
            put("[痛苦]", R.drawable.tongku_small);
            put("[寂静]", R.drawable.jijing_small);
            put("[冷汗]", R.drawable.lenghan_small);
            put("[失望]", R.drawable.shiwang_small);
            put("[坚持]", R.drawable.jianchi_small);
            put("[惊奇]", R.drawable.jingqi_small);
            put("[好吃]", R.drawable.haochi_small);
            put("[放松]", R.drawable.fangsong_small);
            put("[傻笑]", R.drawable.shaxiao_small);
            put("[嬉笑]", R.drawable.xixiao_small);
            put("[熟睡]", R.drawable.shushui_small);
            put("[呆板]", R.drawable.daiban_small);
            put("[释怀]", R.drawable.shihuai_small);
            put("[红晕]", R.drawable.hongyun_small);
            put("[惊吓]", R.drawable.jingxia_small);
            put("[尖叫]", R.drawable.jianjiao_small);
            put("[笑哭]", R.drawable.xiaoku_small);
            put("[晕眩]", R.drawable.yunxuan_small);
            put("[啜泣]", R.drawable.chuoqi_small);
            put("[耍酷]", R.drawable.shuaku_small);
            put("[大惊]", R.drawable.dajing_small);
            put("[平静]", R.drawable.pingjing_small);
            put("[天真]", R.drawable.tianzhen_small);
            put("[穿心]", R.drawable.chuanxin_small);
            put("[点赞]", R.drawable.dianzan_small);
            put("[不看]", R.drawable.bukan_small);
            put("[请进]", R.drawable.qingjin_small);
            put("[紫心]", R.drawable.zixin_small);
            put("[粪便]", R.drawable.fengbian_small);
            put("[环心]", R.drawable.huanxin_small);
            put("[偷笑]", R.drawable.touxiao_small);
            put("[花猫]", R.drawable.huamao_small);
            put("[太阳]", R.drawable.taiyang_small);
            put("[小花]", R.drawable.xiaohua_small);
            put("[星星]", R.drawable.xingxing_small);
            put("[深睡]", R.drawable.shenshui_small);
            put("[绿心]", R.drawable.lvxin_small);
            put("[生日]", R.drawable.shengri_small);
            // From here to the end of this initializer the entries restate the bracketed forms of
            // the moods_choose names. All but the last already appear above with the same
            // drawable, and put on an existing key only replaces its value, so these lines leave
            // the map unchanged apart from adding "[举手]".
            put("[赞成]", R.drawable.zancheng_small);
            put("[胜利]", R.drawable.shengli_small);
            put("[同意]", R.drawable.tongyi_small);
            put("[鼓掌]", R.drawable.guzhang_small);
            put("[鄙视]", R.drawable.bishi_small);
            put("[双手]", R.drawable.shuangshou_small);
            put("[调皮]", R.drawable.tiaopi_small);
            put("[生气]", R.drawable.shengqi_small);
            put("[迷茫]", R.drawable.mimang_small);
            put("[得意]", R.drawable.deyi_small);
            put("[暴怒]", R.drawable.baonu_small);
            put("[害羞]", R.drawable.haixiu_small);
            put("[大哭]", R.drawable.daku_small);
            put("[难过]", R.drawable.nanguo_small);
            put("[愤怒]", R.drawable.fennu_small);
            put("[开心]", R.drawable.kaixin_small);
            put("[睡觉]", R.drawable.shuijiao_small);
            put("[尴尬]", R.drawable.ganga_small);
            put("[生病]", R.drawable.shengbing_small);
            put("[祈祷]", R.drawable.qidao_small);
            put("[休闲]", R.drawable.xiuxian_small);
            put("[奖杯]", R.drawable.jiangbei_small);
            put("[玫瑰]", R.drawable.meigui_small);
            put("[庆祝]", R.drawable.qingzhu_small);
            put("[反对]", R.drawable.fandui_small);
            put("[吃面]", R.drawable.chimian_small);
            put("[喜欢]", R.drawable.xihuan_small);
            // "[举手]" is put only here, so removing this tail block would drop it from moods and
            // leave the 举手 entry of moods_choose with no bracketed token to resolve.
            put("[举手]", R.drawable.jushou_small);
        }
    };

    /**
     * Bare names without brackets; wrapping any key as "[" + key + "]" yields a moods key that
     * maps to the identical drawable, for example "开心" here and "[开心]" in moods both give
     * R.drawable.kaixin_small. Iteration follows HashMap order, not the order written below, so
     * code that needs a fixed display order has to sort or list the names itself.
     */
    public static HashMap<String, Integer> moods_choose = new HashMap<String, Integer>() {
        {
            // A name added here also needs a matching "[name]" entry in moods with the same
            // drawable, or its bracketed token will not resolve through moods.
            put("赞成", R.drawable.zancheng_small);
            put("胜利", R.drawable.shengli_small);
            put("举手", R.drawable.jushou_small);
            put("同意", R.drawable.tongyi_small);
            put("鼓掌", R.drawable.guzhang_small);
            put("鄙视", R.drawable.bishi_small);
            put("双手", R.drawable.shuangshou_small);
            put("调皮", R.drawable.tiaopi_small);
            put("生气", R.drawable.shengqi_small);
            put("迷茫", R.drawable.mimang_small);
            put("得意", R.drawable.deyi_small);
            put("暴怒", R.drawable.baonu_small);
            put("害羞", R.drawable.haixiu_small);
            put("大哭", R.drawable.daku_small);
            put("难过", R.drawable.nanguo_small);
            put("愤怒", R.drawable.fennu_small);
            put("开心", R.drawable.kaixin_small);
            put("睡觉", R.drawable.shuijiao_small);
            put("尴尬", R.drawable.ganga_small);
            put("生病", R.drawable.shengbing_small);
            put("祈祷", R.drawable.qidao_small);
            put("休闲", R.drawable.xiuxian_small);
            put("奖杯", R.drawable.jiangbei_small);
            put("玫瑰", R.drawable.meigui_small);
            put("庆祝", R.drawable.qingzhu_small);
            put("反对", R.drawable.fandui_small);
            put("吃面", R.drawable.chimian_small);
            put("喜欢", R.drawable.xihuan_small);
        }
    };
}
