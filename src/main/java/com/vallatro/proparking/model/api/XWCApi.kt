/*
 * Describes the parking backend's HTTP endpoints as Retrofit suspend calls. All but getBrandList
 * are GETs to one /pronline/Msg path, and each picks an operation through a fixed FunName query
 * value. Gson turns every response into the matching bean, and the companion builds one shared
 * proxy on first use. Each request passes through UserAgentInterceptor, which adds userid and
 * token to every call except the SMS code and login ones. The credentials sent are therefore
 * whatever UserRepository holds at the moment each request goes out, so calls made before login
 * carry those values as they then stand.
 */
package com.vallatro.proparking.model.api

import com.vallatro.proparking.custom.dialog.brandselect.BrandItem
import com.vallatro.proparking.model.bean.Address
import com.vallatro.proparking.model.bean.AliSignResult
import com.vallatro.proparking.model.bean.CheckCode
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.model.bean.CommodityList
import com.vallatro.proparking.model.bean.LoginInfo
import com.vallatro.proparking.model.bean.NewsUrl
import com.vallatro.proparking.model.bean.OrderDetailList
import com.vallatro.proparking.model.bean.OrderItem
import com.vallatro.proparking.model.bean.OrderNo
import com.vallatro.proparking.model.bean.QrInfo
import com.vallatro.proparking.model.bean.UpdateInfo
import com.vallatro.proparking.model.bean.UserInfo
import com.vallatro.proparking.model.bean.WxSignResult
import com.vallatro.proparking.model.bean.XWC
import com.vallatro.proparking.model.bean.XWCList
import retrofit2.http.GET
import retrofit2.http.Query

interface XWCApi {
    /**
     * 获取验证码
     */
    @GET("/pronline/Msg?FunName=pkGetSmsVcode")
    suspend fun getCheckCode(@Query("mobno") phoneNo:String):CheckCode

    /**
     * 判断二维码是否被绑定
     */
    @GET("/pronline/Msg?FunName=pkJudgeByCode")
    suspend fun judgeCode(@Query("code")code: String,@Query("type")type:Int):CodeInfo

    /**
     * 验证码登陆
     */
    @GET("/pronline/Msg?FunName=pkLoginAuth")
    suspend fun login(@Query("tsid")tsid:String,@Query("smsvcode") code:String):LoginInfo

    /**
     * 首次绑定二维码
     */
    @GET("/pronline/Msg?FunName=pkBindQrcodeFirst")
    suspend fun firstBindCode( @Query("pkcode") pkcode: String, @Query("type") type: Int,
                               @Query("brandid")brandid: String, @Query("brandname") brandname: String,
                               @Query("carseries")carseries: String, @Query("lpnbhead") lpnbhead: String,
                               @Query("lpnumber")lpnumber: String, @Query("name")name: String ):XWC

    /**
     * 绑定二维码
     */
    @GET("/pronline/Msg?FunName=pkBindQrcode")
    suspend fun bindCode( @Query("pkcode") pkcode: String, @Query("type") type: Int,
                          @Query("brandid")brandid: String, @Query("brandname") brandname: String,
                          @Query("carseries")carseries: String, @Query("lpnbhead") lpnbhead: String,
                          @Query("lpnumber")lpnumber: String):XWC

    /**
     * 修改二维码
     */
    @GET("/pronline/Msg?FunName=pkEditQrcode")
    suspend fun editCode( @Query("pkcode") pkcode: String,
                          @Query("brandid")brandid: String, @Query("brandname") brandname: String,
                          @Query("carseries")carseries: String, @Query("lpnbhead") lpnbhead: String,
                          @Query("lpnumber")lpnumber: String):XWC
    /**
     * 删除二维码
     */
    @GET("/pronline/Msg?FunName=pkDelQrcode")
    suspend fun delCode(@Query("pkcode") pkCode: String):XWC

    /**
     * 退出登录
     */
    @GET("/pronline/Msg?FunName=pkLoginOut")
    suspend fun logout():XWC


    /**
     * 获取商品列表
     */
    @GET("/pronline/Msg?FunName=pkGetQrcodeList")
    suspend fun getGoodsList(@Query("page")page:Int,@Query("limit")limit:Int):CommodityList

    /**
     * 获取订单列表
     */
    @GET("/pronline/Msg?FunName=pkGetOrderList")
    suspend fun getOrderList(@Query("page") page: Int, @Query("limit") limit: Int):XWCList<OrderItem>

    /**
     * 获取订单详情
     */
    @GET("/pronline/Msg?FunName=pkGetOrderDetail")
    suspend fun getOrderDetail(@Query("orderno") orderNo: String):OrderDetailList

    /**
     *获取用户信息
     */
    @GET("/pronline/Msg?FunName=pkGetUserInfo")
    suspend fun getUserInfo():UserInfo

    /**
     * 修改手机号
     */
    @GET("/pronline/Msg?FunName=pkChangeMobno")
    suspend fun changePhone(@Query("tsid")tsid:String,@Query("smsvcode") smsvcode:String):XWC

    /**
     *获取消息链接
     */
    @GET("/pronline/Msg?FunName=pkGetNewsUrl")
    suspend fun getNewsUrl():NewsUrl


    /**
     * 微信预下单
     */
    @GET("/pronline/Msg?FunName=pkCreateWxAppOrder")
    suspend fun wxSign(@Query("money")money:Long,@Query("orderno")orderno: String):WxSignResult

    /**
     * 支付宝预下单
     */
    @GET("/pronline/Msg?FunName=pkCreateAliAppOrder")
    suspend fun aliSign(@Query("money")money:Long,@Query("orderno")orderno: String):AliSignResult


    /**
     *获取车架列表
     */
    @GET("/data/carbrandlist.json")
    suspend fun getBrandList():XWCList<BrandItem>

    /**
     * 获取地址列表
     */
    @GET("/pronline/Msg?FunName=pkGetAddressList")
    suspend fun getAddressList(@Query("page")page:Int,@Query("limit")limit: Int):XWCList<Address>

    /**
     * 统计用户当前打开次数
     */
    @GET("/pronline/Msg?FunName=pkAppUserLogAdd")
    suspend fun useStatistics():XWC

    /**
     * 创建订单
     */
    @GET("/pronline/Msg?FunName=pkCreateOrder")
    suspend fun createOrder(@Query("contentjson") contentjson: String, @Query("money") money: Long,
                            @Query("addressid") addressid: String, @Query("freight") freight: Long,
                            @Query("paytype") paytype: Int):OrderNo

    /**
     * 获取二维码列表
     */
    @GET("/pronline/Msg?FunName=pkGetMyQrcode")
    suspend fun getCodeList(@Query("type")type:Int,@Query("page")page: Int,@Query("limit")limit: Int):XWCList<CodeInfo>

    /**
     * 获取xlf推广消息链接
     */
    @GET("/pronline/Msg?FunName=pkGetWxmpInfo")
    suspend fun getQrInfo():QrInfo

    /**
     * 获取更新版本信息
     */
    @GET("/pronline/Msg?FunName=pkAppUpdate&atype=2")
    suspend fun getUpdateInfo(@Query("version")ver: String): UpdateInfo

    /**
     * 设置默认地址
     */
    @GET("/pronline/Msg?FunName=pkSetDefAddress")
    suspend fun setDefAddress(@Query("sid") sid: String):XWC

    /**
     * 获取默认地址
     */
    @GET("/pronline/Msg?FunName=pkGetDefAddress")
    suspend fun defAddress():Address

    /**
     * 编辑地址
     */
    @GET("/pronline/Msg?FunName=pkEditUserAddress")
    suspend fun editAddress(@Query("operate") operate: String, @Query("sid") sid: String,
                            @Query("recname") recname: String, @Query("mono") mono: String,
                            @Query("province") province: String, @Query("city") city: String,
                            @Query("area") area: String, @Query("pkcode") pkcode: String,
                            @Query("deaddress") deaddress: String):XWC

    /**
     *更新经纬度信息
     */
    @GET("/pronline/Msg?FunName=pkUpdateGpsInfo")
    suspend fun postGpsInfo(@Query("province") province: String, @Query("city") city: String,
                            @Query("area")area: String, @Query("deaddress")deaddress: String,
                            @Query("longitude") longitude: String, @Query("latitude") latitude: String):XWC

    /**
     * Holds the endpoint addresses and the lazily created proxy that every caller of XWCApi()
     * shares.
     */
    companion object{
        /**
         * Used whenever the system property proparking.baseUrl is absent. Setting that property
         * before first use points every call in this interface at another host instead.
         */
        const val BASE_URL = "https://www.parking.example"  //正式环境地址
        /**
         * Same address that getDownloadRetrofitInstance falls back to when the property is unset.
         */
        const val TEST_BASE_URL = "http://203.0.113.10:83" //测试环境地址


        /**
         * Reads the base URL property only on first access, so changing proparking.baseUrl
         * afterwards has no effect on this proxy. Kotlin's default synchronized lazy mode means
         * concurrent first accesses build the proxy and its OkHttp client just once.
         */
        val XWCApiImpl by lazy {
            getRetrofitInstance(System.getProperty("proparking.baseUrl", BASE_URL)).create(XWCApi::class.java)
        }
        /**
         * Lets callers write XWCApi().login(tsid, code) to reach the shared proxy instead of
         * building a new Retrofit instance and client per call.
         */
        operator fun invoke():XWCApi = XWCApiImpl
    }
}
