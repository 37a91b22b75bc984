/*
 * Builds the request URLs for every server call the app makes and sends each one through
 * ServerRequest, handing the reply to a typed DialogResponsHandler. Every endpoint is a static
 * format template made by joining the base address apiCommon with a path and a query string of %s
 * placeholders. A public method fills its template with String.format in placeholder order, logs
 * the result with the Password value masked by hidePassword, and calls ServerRequest.get or
 * ServerRequest.post. Free text from the user goes into RequestParams instead of the URL, and
 * picture uploads are added as JPEG streams. Some methods first call getNetworkAvailable, which
 * shows a toast but does not stop the request.
 */
package cn.evnenia.anche.server;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.evnenia.anche.server.activity.ActivityListDto;
import cn.evnenia.anche.server.activity.MyActivitysDto;
import cn.evnenia.anche.server.brandormodel.AddCarDto;
import cn.evnenia.anche.server.brandormodel.BrandDescriptionDto;
import cn.evnenia.anche.server.brandormodel.CarBrandListDto;
import cn.evnenia.anche.server.brandormodel.CarDeployDto;
import cn.evnenia.anche.server.brandormodel.CarModelListDto;
import cn.evnenia.anche.server.brandormodel.NewCarBrandDto;
import cn.evnenia.anche.server.brandormodel.NewCarModelDto;
import cn.evnenia.anche.server.brandormodel.PartDetailDto;
import cn.evnenia.anche.server.brandormodel.StylesDto;
import cn.evnenia.anche.server.home.CollectNewsDto;
import cn.evnenia.anche.server.home.HomeAdvertDto;
import cn.evnenia.anche.server.home.HomeHotRecommendDto;
import cn.evnenia.anche.server.home.LightDto;
import cn.evnenia.anche.server.home.LightImageDto;
import cn.evnenia.anche.server.maintain.CouponDto;
import cn.evnenia.anche.server.maintain.EvaluationDto;
import cn.evnenia.anche.server.maintain.MaintainCarDto;
import cn.evnenia.anche.server.maintain.MaintainDetailsDto;
import cn.evnenia.anche.server.maintain.MaintainRecordListDto;
import cn.evnenia.anche.server.maintain.MaintainServerDto;
import cn.evnenia.anche.server.maintain.OrderDto;
import cn.evnenia.anche.server.question.AdoptionDto;
import cn.evnenia.anche.server.question.CarQuestionListDto;
import cn.evnenia.anche.server.question.CarQuestionReplyDto;
import cn.evnenia.anche.server.question.QuestionDetailsDto;
import cn.evnenia.anche.server.shop.ShopCommentDto;
import cn.evnenia.anche.server.shop.ShopDetailDto;
import cn.evnenia.anche.server.shop.ShopDto;
import cn.evnenia.anche.server.shop.ShopProjectDto;
import cn.evnenia.anche.server.shop.ShopReservationDto;
import cn.evnenia.anche.server.shop.ShopReviewDto;
import cn.evnenia.anche.server.start.StartDto;
import cn.evnenia.anche.server.user.CallsDto;
import cn.evnenia.anche.server.user.CancelCollectDto;
import cn.evnenia.anche.server.user.CouponsDto;
import cn.evnenia.anche.server.user.DefaultCarDto;
import cn.evnenia.anche.server.user.IllegalQueryDto;
import cn.evnenia.anche.server.user.ModifyCarTypeDto;
import cn.evnenia.anche.server.user.ModifyNickNameDto;
import cn.evnenia.anche.server.user.ModifyUserDto;
import cn.evnenia.anche.server.user.NewMessageDto;
import cn.evnenia.anche.server.user.ReadMessageDto;
import cn.evnenia.anche.server.user.ShareIntegralDto;
import cn.evnenia.anche.server.user.UserAddCarDto;
import cn.evnenia.anche.server.user.UserCarListDto;
import cn.evnenia.anche.server.user.UserDeleteCarsDto;
import cn.evnenia.anche.server.user.UserHeadDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.server.user.collect.ShopCollectDto;
import cn.evnenia.anche.utils.BitmapUtils;
import cn.evnenia.anche.utils.DeviceInfo;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ServerAPI {
  /**
   * Log tag shared by most methods here; a few calls log under another tag or under "url=".
   */
  public static final String TAG= "ServerAPI" ;
  /**
   * Read once, when the class is initialised, from the system property anche.api, with the given
   * address as fallback. Every template below is joined to this value at that same moment, so
   * assigning a new value to apiCommon later does not change any URL already built.
   */
  public static String apiCommon = System.getProperty("anche.api", "http://www.server.example:3000");
  /**
   * The three list kinds getQuestionList accepts. They are compared with equals, so any string
   * with the same content works; these fields are not final, so reassigning one changes which type
   * value selects that branch.
   */
  public static String QUESTION_LIST_TYPTE_HOT = "type_hot";
  public static String QUESTION_LIST_TYPTE_BRAND = "type_brand";
  public static String QUESTION_LIST_TYPTE_USER = "type_user";

  /**
   * The splash screen and the advertisement call share one path with no placeholders, so both send
   * the same bare request without credentials.
   */
  static String splashString = apiCommon + "/appapi/home/getscrollinfo";// 启动屏
  static String advertisement = apiCommon + "/appapi/home/getscrollinfo";// 广告
  /**
   * Login template; it takes five values in this order: user name, password, device id, push
   * registration id, referee. Every value is inserted by String.format exactly as given, with no
   * URL encoding, and a null becomes the text "null".
   */
  static String userInfoUri = apiCommon
      + "/appapi/user/login?UserName=%s&Password=%s&DeviceId=%s&RegId=%s&Referee=%s";// 用户登录地址
  /**
   * The Sign placeholder is filled with the signature that getRegister computes from the user name
   * and device id.
   */
  static String userRegister =  apiCommon + "/appapi/user/register?UserName=%s&Password=%s&DeviceId=%s&Sign=%s";// 注册用户
  static String hotRecommendations = apiCommon + "/appapi/home/gethots?UserName=%s&Password=%s&DeviceId=%s";// 热门推荐
  static String carBrands = apiCommon + "/appapi/home/getbrands?UserName=%s&Password=%s&DeviceId=%s";// 车辆品牌
  static String carModel = apiCommon + "/appapi/home/getmodels?BrandId=%s&UserName=%s&Password=%s&DeviceId=%s";// 车系列表
  /**
   * The hot, brand and user question lists share one placeholder order (brand, model, page index,
   * page size, user id, user name, password, device id), so getQuestionList can fill whichever
   * template it picks with the same argument list.
   */
  static String hotQuestions = apiCommon
      + "/appapi/question/gethots?BrandId=%s&ModelId=%s&PageIdx=%s&PageSize=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s";// 首页问题列表
  static String myQuestion = apiCommon
      + "/appapi/question/getmy?BrandId=%s&ModelId=%s&PageIdx=%s&PageSize=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s";// 我的问题列表
  static String brandQuestion = apiCommon
      + "/appapi/question/getcust?BrandId=%s&ModelId=%s&PageIdx=%s&PageSize=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s";// 专属车主问题列表
  static String questionDetails = apiCommon
      + "/appapi/question/getdetail?QuestionId=%s&PageIdx=%s&PageSize=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s";// 问题详情
  /**
   * PreOwnerId is the last placeholder even though postQuestionReply receives it before the reply
   * text; the reply itself travels in the POST body.
   */
  static String questionReply = apiCommon
      + "/appapi/question/reply?QuestionId=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s&PreOwnerId=%s"; // 问题回复
  static String submitQuestion = apiCommon
      + "/appapi/question/add?BrandId=%s&ModelId=%s&UserId=%s&UserName=%s&Password=%s&DeviceId=%s"; // 提交问题
  /**
   * Thirteen placeholders, ending with BrandId; getShopList must pass its values in exactly this
   * order, since String.format matches them by position.
   */
  static String shop = apiCommon
      + "/appapi/shop/getshops?UserName=%s&Password=%s&DeviceId=%s&Province=%s&City=%s&Area=%s&ShopType=%s&SortType=%s&Longitude=%s&Latitude=%s&PageIdx=%s&PageSize=%s&&BrandId=%s";
  /**
   * The shop detail, project and comment templates all start with the credentials, but shopComment
   * puts UserId before them; the order of format arguments in each method follows its own
   * template.
   */
  static String shopDetail = apiCommon + "/appapi/shop/getprods?UserName=%s&Password=%s&DeviceId=%s&ShopId=%s";
  static String shopProject = apiCommon
      + "/appapi/shop/getpitems?UserName=%s&Password=%s&DeviceId=%s&ShopId=%s&ProdId=%s&ProdName=%s";
  static String shopComment = apiCommon
      + "/appapi/shop/comment?UserId=%s&UserName=%s&Password=%s&DeviceId=%s&Type=%s&ShopId=%s&ProdId=%s&OrderId=%s&AScore=%s&QScore=%s";
  static String shopCommentList = apiCommon
      + "/appapi/shop/getcomts?UserName=%s&Password=%s&DeviceId=%s&ShopId=%s&PageIdx=%s&PageSize=%s&Type=%s";
  /**
   * These three price templates put the looked-up id first and the credentials after it, unlike
   * most shop templates.
   */
  static String carDescription = apiCommon + "/appapi/home/getbrand?BrandId=%s&UserName=%s&Password=%s&DeviceId=%s";
  static String carDeploy = apiCommon + "/appapi/price/getstyles?ModelId=%s&UserName=%s&Password=%s&DeviceId=%s";
  static String carPart = apiCommon + "/appapi/price/getstyle?StyleId=%s&UserName=%s&Password=%s&DeviceId=%s";
  /**
   * Page index and page size come between the password and the device id here; getNewsList passes
   * ints, which %s prints as plain decimals.
   */
  static String newsList = apiCommon + "/appapi/home/getallscrollinfo?UserName=%s&Password=%s&PageIdx=%s&PageSize=%s&DeviceId=%s"; // 最新资讯列表
  /**
   * Both collect calls use the same /appapi/fav/add path; the news variant adds a FavSubId value
   * between FavId and DeviceId.
   */
  static String shopCollect = apiCommon + "/appapi/fav/add?UserName=%s&Password=%s&UserId=%s&FavType=%s&FavId=%s&DeviceId=%s";
  static String newsAddCollect = apiCommon + "/appapi/fav/add?UserName=%s&Password=%s&UserId=%s&FavType=%s&FavId=%s&FavSubId=%s&DeviceId=%s";
  /**
   * The same /appapi/ucar/add path serves both the ordinary car form and the traffic-violation car
   * form (addIllegalCar below); only the query parameters differ.
   */
  static String userAddCar = apiCommon + "/appapi/ucar/add?UserName=%s&Password=%s&UserId=%s&BrandId=%s&ModelId=%s&StructNo=%s&LicenseNo=%s&DeviceId=%s&BuyCarDate=%s";// 添加用户车辆信息
  static String userCarList = apiCommon + "/appapi/ucar/get?UserName=%s&Password=%s&UserId=%s&DeviceId=%s";// 用户车辆列表
  static String deleteCar = apiCommon + "/appapi/ucar/del?UserName=%s&Password=%s&UserId=%s&CarId=%s";// 删除车辆
  static String defaultCar = apiCommon + "/appapi/ucar/set?UserName=%s&Password=%s&UserId=%s&CarId=%s";// 设置默认车辆
  /**
   * The edit path is likewise shared with modifyIllegalCar; this form identifies the car by CarId
   * and carries brand, model and purchase date.
   */
  static String modifyCar = apiCommon + "/appapi/ucar/edit?UserName=%s&Password=%s&CarId=%s&BrandId=%s&ModelId=%s&StructNo=%s&LicenseNo=%s&DeviceId=%s&BuyCarDate=%s";// 更改车辆信息
  static String addIllegalCar = apiCommon + "/appapi/ucar/add?UserName=%s&Password=%s&UserId=%s&LicenseNo=%s&StructNo=%s&EngineNo=%s&QueryCity=%s&DeviceId=%s";// 添加违章查询车辆
  static String modifyIllegalCar = apiCommon + "/appapi/ucar/edit?UserName=%s&Password=%s&CarId=%s&LicenseNo=%s&StructNo=%s&EngineNo=%s&QueryCity=%s&DeviceId=%s";// 更改违章查询车辆
  /**
   * The violation query sends UserId and Password but no UserName.
   */
  static String illegalList = apiCommon + "/appapi/illegal/query?LicenseNo=%s&StructNo=%s&EngineNo=%s&City=%s&CarType=%s&UserId=%s&Password=%s&DeviceId=%s";// 违章查询
  static String collectShop = apiCommon + "/appapi/fav/getshops?UserName=%s&Password=%s&UserId=%s&FavType=%s&PageIdx=%s&PageSize=%s&DeviceId=%s";// 我的收藏（店铺）
  static String qusetionCollect = apiCommon + "/appapi/fav/getquestions?UserName=%s&Password=%s&UserId=%s&FavType=%s&PageIdx=%s&PageSize=%s&DeviceId=%s";// 我的收藏（问题）
  static String lightsCollect = apiCommon + "/appapi/fav/getlights?UserName=%s&Password=%s&UserId=%s&FavType=%s&PageIdx=%s&PageSize=%s&DeviceId=%s";// 我的收藏（亮灯）
  static String newsCollect = apiCommon + "/appapi/fav/getnews?UserName=%s&Password=%s&UserId=%s&FavType=%s&PageIdx=%s&PageSize=%s&DeviceId=%s";// 我的收藏（资讯）
  /**
   * Shop and other favourites are removed through /appapi/fav/del, while news favourites have
   * their own delnews path taking NewsId.
   */
  static String cancelCollect = apiCommon + "/appapi/fav/del?UserName=%s&Password=%s&UserId=%s&FavType=%s&FavId=%s&DeviceId=%s";// 取消收藏 (店铺)
  static String newsDeletedCollect = apiCommon + "/appapi/fav/delnews?UserId=%s&UserName=%s&Password=%s&FavType=%s&NewsId=%s&DeviceId=%s";// 取消收藏 (资讯)
  /**
   * The share templates point at web pages rather than the API and carry no password; the matching
   * methods return the filled URL instead of sending a request.
   */
  static String qusetionShare = apiCommon + "/web/app/question?QId=%s&ChId=%s&UserId=%s"; // 问题分享
  static String newsShare = apiCommon + "/web/app/news?NId=%s&Idx=%s&ChId=%s&UserId=%s"; // 资讯分享
  static String troubleLight = apiCommon + "/web/app/light?LId=%s&ChId=%s&UserId=%s"; // 故障灯分享
  static String message = apiCommon + "/appapi/msg/get?UserName=%s&Password=%s&UserId=%s&DeviceId=%s"; //未读信息
  static String readMesaage = apiCommon + "/appapi/msg/read?UserName=%s&Password=%s&UserId=%s&MsgId=%s&MsgType=%s&DeviceId=%s"; //阅读信息
  static String lightImage = apiCommon + "/appapi/home/getlightpic?LightId=%s&DeviceId=%s"; // 故障灯图片
  static String replaceHeadPortrait = apiCommon + "/appapi/user/setheadicon?UserId=%s&UserName=%s&Password=%s&DeviceId=%s"; // 更换用户头像
  /**
   * The template is split over two literals joined with +; the '&' at the end of the first literal
   * keeps OwnerMobile a separate parameter.
   */
  static String addSubscribeMenu = apiCommon + "/appapi/shop/addorder?UserId=%s&UserName=%s&Password=%s&DeviceId=%s&" +
      "OwnerMobile=%s&ShopId=%s&OrderCnt=%s&OrderTime=%s&Sign=%s";// 快速预约接口
  static String modifyName= apiCommon + "/appapi/user/setnickname?UserName=%s&Password=%s&DeviceId=%s";// 更改用户昵称
  static String activityListUri= apiCommon + "/appapi/activity/get?UserName=%s&Password=%s";// 活动列表
  static String getGift= apiCommon + "/appapi/activity/myactivity?UserName=%s&Password=%s&DeviceId=%s&UserId=%s&Status=%s";// 获取礼品 / 我的活动
  /**
   * The welfare call takes only a type and a device id, so it carries no credentials.
   */
  static String getCalls= apiCommon + "/appapi/welfare/get?Type=%s&DeviceId=%s";// 福利信息
  static String modifyUserInfo= apiCommon + "/appapi/user/setuser?UserName=%s&Password=%s&UserId=%s&DeviceId=%s&Birthday=%s&Sex=%s";// 修改用户信息
  static String addAdoption= apiCommon + "/appapi/question/adopt?UserId=%s&UserName=%s&Password=%s&DeviceId=%s&QuestionId=%s&ReplyId=%s";// 添加用户采纳
  static String shareIntegral=apiCommon + "/appapi/share/getscore?UserName=%s&Password=%s&DeviceId=%s&Type=%s";// 分享领取积分
  static String newCarBrand=apiCommon + "/appapi/maintain/getmtbrands?UserName=%s&Password=%s&DeviceId=%s";// 新车品牌
  static String newCarModel=apiCommon + "/appapi/maintain/getmtseries?MTBrandId=%s&UserName=%s&Password=%s&DeviceId=%s";// 新车车系
  static String newCarStyle=apiCommon + "/appapi/maintain/getmtmodel?MTSeriesId=%s&UserName=%s&Password=%s&DeviceId=%s";// 新车车型
  static String serviceList=apiCommon + "/appapi/maintain/getmtservice?MTModelId=%s&UserName=%s&Password=%s&DeviceId=%s";// 保养服务列表
  static String addNewCarString=apiCommon + "/appapi/maintain/notfoundcar?PhoneNumber=%s&Type=%s&UserName=%s&Password=%s&DeviceId=%s";//找不到车型添加
  /**
   * Despite the field name, this path selects a promo code by its Value; verificationCoupon fills
   * it.
   */
  static String addCoupon=apiCommon + "/appapi/maintain/selectpromocode?Value=%s&UserName=%s&Password=%s&DeviceId=%s";//添加优惠券
  /**
   * The coupon calls identify the user by UserId plus Password, with no UserName.
   */
  static String coupons=apiCommon + "/appapi/coupon/get?UserId=%s&Password=%s&DeviceId=%s&PageIdx=%s&PageSize=%s";//我的优惠券
  static String exchangeCoupon=apiCommon + "/appapi/coupon/exchange?UserId=%s&Password=%s&Code=%s&DeviceId=%s";//兑换优惠券
  /**
   * Thirteen placeholders across three joined literals: the model, the order type, five part ids,
   * the self-parts flag, the promo code, the phone number, and then the credentials.
   */
  static String addOrder = apiCommon + "/appapi/maintain/submitorder?ModelId=%s&Type=%s&OilId=%s&FilterId=%s&" +
      "AirFilterId=%s&ACFilterId=%s&PM25ACFilterId=%s&IsSelfParts=%s&PromoCode=%s&PhoneNumber=%s" +
      "&UserName=%s&Password=%s&DeviceId=%s";//添加订单
  static String serverEvaluation=apiCommon + "/appapi/maintain/evaluate?UserName=%s&Password=%s&UserId=%s&OrderId=%s&AScore=%s&QScore=%s&DeviceId=%s";//添加评价
  static String maintainList=apiCommon + "/appapi/maintain/getmtrecords?PhoneNumber=%s&UserName=%s&Password=%s&DeviceId=%s";//维修列表
  static String maintainDetails=apiCommon + "/appapi/maintain/getmtrecord?OrderId=%s&UserName=%s&Password=%s&DeviceId=%s";//维修详情
  /**
   * The maintenance car lookup uses the phone number where other calls use the user name.
   */
  static String userCar=apiCommon + "/appapi/maintain/getmtcar?PhoneNumber=%s&Password=%s&DeviceId=%s"; //获取用户车辆
  /**
   * Public and without placeholders, so callers can use it directly as the address of the
   * service-flow page.
   */
  public static String serviceProcess= apiCommon + "/web/app/serviceflow"; // 服务流程

  /**
   * 日志输出时隐藏地址中的密码
   *
   * @param url
   */
  private static String hidePassword(String url) {
    // Masks the password before a URL is logged. The pattern takes "Password=" and every following
    // character up to the next '&' or the end. For example, "...&Password=abc123&DeviceId=7"
    // becomes "...&Password=***&DeviceId=7". A null URL gives null back.
    return url == null ? null : url.replaceAll("Password=[^&]*", "Password=***");
  }

  /**
   * 网络连接
   *
   * @param context
   */
  static void getNetworkAvailable(Context context) {
    // Only warns: the toast is shown when ServerRequest reports no connection, but nothing is
    // returned and no exception is thrown, so the caller goes on to send its request anyway.
    // Toast.makeText needs a thread with a Looper, so callers run this on the UI thread.
    if (!ServerRequest.isNetworkAvailable(context)) {
      Toast toast = Toast.makeText(context, "请打开网络连接", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  /**
   * 启动屏
   * @param handler
   */
  public static void getSplash(DialogResponsHandler<StartDto> handler) {
    // Sends the fixed splash URL with no network check and no credentials; the log line follows
    // the request.
    ServerRequest.get(splashString, handler);
    Log.d("url=", splashString);
  }

  /**
   * 广告
   *
   * @param handler
   */
  public static void getAdvertisement(Activity activity, String userName, String password, String deviceId,
                                      DialogResponsHandler<HomeAdvertDto> handler) {
    // The advertisement template has no placeholders, so userName, password and deviceId are
    // accepted but never sent.
    getNetworkAvailable(activity);
    Log.d(TAG, "advertisement=" + splashString);
    ServerRequest.get(advertisement, handler);
  }

  /**
   * 登录
   *
   * @param userName
   * @param password
   * @param handler
   */
  public static void getUserInfo(Activity activity, String userName, String password, String deviceId, String regId, String referee,
                                 DialogResponsHandler<UserInfo> handler) {
    getNetworkAvailable(activity);
    // The password sits in the query string of a GET request, which is why only the masked form is
    // logged.
    String url = String.format(userInfoUri, userName, password, deviceId, regId, referee);
    Log.d(TAG, "login, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 注册
   *
   * @param username 用户名
   * @param password 密码
   * @param deviceid
   */
  public static void getRegister(Activity activity, String username, String password, String deviceid, DialogResponsHandler<UserInfo> handler) {
    getNetworkAvailable(activity);
    // The signature is computed from the user name and device id; the password is not part of it,
    // and it goes into the URL as the last parameter.
    String sign = ServerRequest.getSign(new String[] {username, deviceid});
    String url = String.format(userRegister, username, password, deviceid, sign);
    Log.d(TAG, "userRegister, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 热门推荐
   *
   * @param userName
   * @param password
   * @param handler
   */
  public static void getRecommendations(String userName, String password, String deviceId,
                                        DialogResponsHandler<HomeHotRecommendDto> handler) {
    // Unlike the methods that take an Activity, this one skips the network check and builds the
    // request straight away.
    String url = String.format(hotRecommendations, userName, password, deviceId);
    Log.d(TAG, "hotRecommendations, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 车辆品牌
   *
   * @param userName
   * @param password
   * @param handler
   */
  public static void getCarBrands(String userName, String password, String deviceId, DialogResponsHandler<CarBrandListDto> handler) {
    // Same pattern: three credential values filled in template order, masked log, GET.
    String url = String.format(carBrands, userName, password, deviceId);
    Log.d(TAG, "carBrands, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 车系列表
   *
   * @param brandId
   * @param userName
   * @param password
   * @param handler
   */
  public static void getCarModel(Activity activity, String brandId, String userName, String password, String deviceId,
                                 DialogResponsHandler<CarModelListDto> handler) {
    getNetworkAvailable(activity);
    // The brand id comes first in the carModel template, so it leads the format arguments.
    String url = String.format(carModel, brandId, userName, password, deviceId);
    Log.d(TAG, "carModel, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 问题列表
   *
   * @param type        QUESTION_LIST_TYPTE_HOT: 最新问题列表
   *                    QUESTION_LIST_TYPTE_BRAND: 专属车主问题列表
   *                    QUESTION_LIST_TYPTE_USER: 我的问题列表
   * @param brandId     品牌id
   * @param modelId     车型id
   * @param pageIdx
   * @param pageSize
   * @param userName
   * @param password
   * @param handler
   */
  public static void getQuestionList(Activity activity, String type, String keyword, String brandId, String modelId, String pageIdx, String pageSize,
                                     String userId, String userName, String password, String deviceId, DialogResponsHandler<CarQuestionListDto> handler) {
    // Calling equals on type means a null type throws NullPointerException before any request is
    // made.
    getNetworkAvailable(activity);
    String url = null;
    // The type picks one of three templates with identical placeholder order. A type matching none
    // of the constants leaves url null, and that null is what is logged and passed to
    // ServerRequest.get.
    if (type.equals(QUESTION_LIST_TYPTE_HOT)) {
      url = String.format(hotQuestions, brandId, modelId, pageIdx, pageSize, userId, userName, password, deviceId);
    } else if (type.equals(QUESTION_LIST_TYPTE_BRAND)) {
      url = String.format(brandQuestion, brandId, modelId, pageIdx, pageSize, userId, userName, password, deviceId);
    } else if (type.equals(QUESTION_LIST_TYPTE_USER)) {
      url = String.format(myQuestion, brandId, modelId, pageIdx, pageSize, userId, userName, password, deviceId);
    }
    // Typed text goes in params, which loopj appends encoded: it decodes the URL it is given, so
    // an '&', '+' or '#' there would not reach the server as typed.
    RequestParams params = new RequestParams();
    // An empty or null keyword adds no Keyword parameter at all, so the server receives the
    // unfiltered list.
    if (keyword != null && keyword.length() > 0) {
      params.put("Keyword", keyword);
    }
    Log.d(TAG, "getQuestionList, url=" + hidePassword(url));
    // Uses the get overload that takes params, so the keyword is added to the URL separately from
    // the formatted template.
    ServerRequest.get(url, params, handler);
  }

  /**
   * 问题答复
   *
   * @param questionId
   */
  public static void getQuestionAnswer(String questionId, int pageIdx, int pageSize, String userId, String userName, String
      password, String deviceId,
                                       DialogResponsHandler<QuestionDetailsDto> handler) {
    // pageIdx and pageSize are ints here; %s prints them as decimal text, e.g. pageIdx 3 gives
    // "PageIdx=3".
    String url = String.format(questionDetails, questionId, pageIdx, pageSize, userId, userName, password, deviceId);
    Log.d(TAG, "questionDetails, url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 问题回复
   *
   * @param questionId
   * @param userId
   * @param userName
   * @param password
   * @param handler
   * @throws UnsupportedEncodingException
   */
  public static void postQuestionReply(String questionId, String userId, String userName, String password, String deviceId, String preOwnerId, String reply,
                                       DialogResponsHandler<CarQuestionReplyDto> handler) throws UnsupportedEncodingException {
    // With any of the three credentials null the method returns at once; no request is sent and
    // the handler is never called.
    if (userId == null || userName == null || password == null) {
      return;
    }
    String url = String.format(questionReply, questionId, userId, userName, password, deviceId, preOwnerId);
    RequestParams params = new RequestParams();
    // The reply is percent-encoded as UTF-8 before it goes into the POST params; URLEncoder turns
    // spaces into '+', so "a b&c" becomes "a+b%26c". A null reply makes encode throw
    // NullPointerException.
    params.put("Reply", URLEncoder.encode(reply, "UTF-8"));
    Log.d(TAG, "questionReply, url=" + hidePassword(url));
    ServerRequest.post(url, params, handler);
  }

  /**
   * Posts a new question with its pictures; the question text is URL-encoded here and
   * getRequestParams builds the body.
   */
  public static void submitQuestion(Context context, String brandId, String modelId, String userId, String userName, String
      password, String deviceId,
                                    String question, List<Uri> imageUris,
                                    DialogResponsHandler<CarQuestionReplyDto> handler) throws UnsupportedEncodingException {
    // Brand and model ids lead the template, followed by user id and the credentials.
    String url = String.format(submitQuestion, brandId, modelId, userId, userName, password, deviceId);
    Log.d(TAG, "submitQuestion.url=" + hidePassword(url));
    // The question is encoded before getRequestParams sees it, so the Question value in the body
    // is already in UTF-8 URL-encoded form.
    ServerRequest.post(url, getRequestParams(context, URLEncoder.encode(question, "UTF-8"), imageUris), handler);
  }

  /**
   * Builds the POST body for a question: the given text under "Question" plus one JPEG stream per
   * picture that can be decoded. imageUris must not be null, since size() is called on it.
   */
  public static RequestParams getRequestParams(Context context, String question, List<Uri> imageUris) {
    RequestParams params = new RequestParams();
    params.put("Question", question);
    // Each picture is keyed by its index in the list, so null or undecodable entries leave gaps;
    // the list [u0, null, u2] yields ImageUrl0 and ImageUrl2 only.
    if (imageUris.size() > 0) {
      for (int i = 0; i < imageUris.size(); i++) {
        Uri uri = imageUris.get(i);
        if (uri != null) {
          Bitmap bitmap = DeviceInfo.decodeBitmap(context, uri);
          if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Re-encodes every picture as JPEG at quality 80 whatever its source format, and the
            // whole result is kept in memory as a byte array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            byte[] bytePic = os.toByteArray();
            params.put("ImageUrl" + String.valueOf(i), new ByteArrayInputStream(bytePic));
            // The bitmap is recycled right after compression; its bytes already live in bytePic,
            // so the stream put into params does not depend on it.
            bitmap.recycle();
          }
        }
      }
    }
    return params;
  }

  /**
   * 店铺
   *
   * @param userName
   * @param password
   * @param deviceId
   * @param province
   * @param city
   * @param area
   * @param shopType
   * @param sortType
   * @param longitude
   * @param latitude
   * @param pageIdx
   * @param pageSize
   * @param brandId
   */

  public static void getShopList(Activity activity, String userName, String password, String deviceId, String province, String city,
                                 String area,
                                 String shopType, String sortType, String longitude, String latitude, String pageIdx, String pageSize,
                                 String brandId,
                                 DialogResponsHandler<ShopDto> handler) {
    // Warns when offline but still sends the request.
    getNetworkAvailable(activity);
    // Thirteen values in the order of the shop template; the latitude, longitude and page values
    // are inserted as strings without encoding.
    String url = String.format(shop, userName, password, deviceId, province, city, area, shopType, sortType, longitude, latitude,
        pageIdx, pageSize, brandId);
    Log.d(TAG, "shop.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 店铺详情
   *
   * @param userName
   * @param password
   * @param deviceId
   * @param shopId
   * @param handler
   */
  public static void getShopDetailList(String userName, String password, String deviceId, String shopId,
                                       DialogResponsHandler<ShopDetailDto> handler) {
    // The shop id is the last template value; no network check is made here.
    String url = String.format(shopDetail, userName, password, deviceId, shopId);
    Log.d(TAG, "shopDetail.url = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 店铺项目
   * @param userName
   * @param password
   * @param deviceId
   * @param shopId
   * @param prodId
   * @param prodName
   * @param handler
   */
  public static void getShopProject(String userName, String password, String deviceId, String shopId,
                                       String prodId,String prodName,DialogResponsHandler<ShopProjectDto> handler) {
    // prodName is inserted into the URL with no encoding, unlike the free text other methods move
    // into params.
    String url = String.format(shopProject, userName, password, deviceId, shopId,prodId,prodName);
    Log.d(TAG, "shopProject.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 店铺评论
   *
   * @param context
   * @param comment
   * @param handler
   * @throws UnsupportedEncodingException
   */
  public static void postShopComment(Context context, String userId, String userName, String password, String deviceId, String type,
                                     String shopId, String prodId, String comment, String orderId, String aScore, String qScore,
                                     DialogResponsHandler<ShopReviewDto> handler) throws UnsupportedEncodingException {
    // Order id and the two scores come after prodId in the URL; the comment text goes in the POST
    // body instead.
    String url = String.format(shopComment, userId, userName, password, deviceId, type, shopId, prodId, orderId, aScore, qScore);
    Log.d(TAG, "shopComment.url=" + hidePassword(url));
    // The comment is URL-encoded as UTF-8 before getShopComment wraps it, the same way
    // postQuestionReply treats a reply.
    ServerRequest.post(url, getShopComment(context, URLEncoder.encode(comment, "UTF-8")), handler);
  }

  /**
   * Wraps the already-encoded comment under the "Comment" key; the context argument is not used.
   */
  public static RequestParams getShopComment(Context context, String comment) {
    RequestParams params = new RequestParams();
    params.put("Comment", comment);
    return params;
  }

  /**
   * 获取评论列表
   *
   * @param userName
   * @param password
   * @param deviceId
   * @param shopId
   * @param pageIdx
   * @param pageSize
   * @param type
   */
  public static void getShopComments(String userName, String password, String deviceId, String shopId, int pageIdx, int pageSize,
                                     String type,
                                     DialogResponsHandler<ShopCommentDto> handler) {
    // Page values are ints printed through %s; the type value is the last query parameter.
    String url = String.format(shopCommentList, userName, password, deviceId, shopId, pageIdx, pageSize, type);
    Log.d(TAG, "shopCommentList.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 汽车品牌简介
   *
   * @param brandId
   * @param handler
   */
  public static void getIntroduction(String brandId, String userName, String password, String deviceId,
                                     DialogResponsHandler<BrandDescriptionDto> handler) {
    // Looks up the brand introduction; the brand id leads the carDescription template.
    String url = String.format(carDescription, brandId, userName, password, deviceId);
    Log.d(TAG, "carDescription.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 汽车厂商配置
   *
   * @param modelId
   * @param handler
   */
  public static void getCarDeploy(String modelId, String userName, String password, String deviceId,
                                  DialogResponsHandler<CarDeployDto> handler) {
    // Looks up the styles of a model by its id.
    String url = String.format(carDeploy, modelId, userName, password, deviceId);
    Log.d(TAG, "carDeploy.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 汽车配件
   *
   * @param styleId
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getCarPart(String styleId, String userName, String password, String deviceId,
                                DialogResponsHandler<PartDetailDto> handler) {
    // Looks up one style's part details by style id.
    String url = String.format(carPart, styleId, userName, password, deviceId);
    Log.d(TAG, "carPart.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 资讯列表
   *
   * @param userName
   * @param password
   * @param pageIdx
   * @param pageSize
   * @param deviceId
   * @param handler
   */
  public static void getNewsList(String userName, String password, int pageIdx, int pageSize, String deviceId,
                                 DialogResponsHandler<HomeAdvertDto> handler) {
    // Pages through the news list; the ints go between the password and the device id, as the
    // template orders them.
    String url = String.format(newsList, userName, password, pageIdx, pageSize, deviceId);
    Log.d(TAG, "newsList.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param favId
   * @param deviceId
   * @param handler
   */

  public static void addCollect(String userName, String password, String userId, String favType, String favId,
                                String deviceId, DialogResponsHandler<ShopCollectDto> handler) {
    // Adds a favourite of the given type through the shared fav/add path.
    String url = String.format(shopCollect, userName, password, userId, favType, favId, deviceId);
    Log.d(TAG, "shopCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏（资讯）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param favId
   * @param favSubId
   * @param deviceId
   * @param handler
   */

  public static void addNewsCollect(String userName, String password, String userId, String favType, String favId, String favSubId,
                                String deviceId, DialogResponsHandler<ShopCollectDto> handler) {
    // Same path as addCollect plus FavSubId; both log under the "shopCollect.url=" label.
    String url = String.format(newsAddCollect, userName, password, userId, favType, favId, favSubId, deviceId);
    Log.d(TAG, "shopCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 添加车辆
   *
   * @param userName
   * @param password
   * @param userId
   * @param brandId
   * @param modelId
   * @param structNo
   * @param licenseNo
   * @param deviceId
   * @param handler
   */
  public static void addCar(String userName, String password, String userId, String brandId, String modelId, String structNo,
                            String licenseNo, String deviceId, String buyCarDate, DialogResponsHandler<UserAddCarDto> handler) {
    // The purchase date is the last template value, after the device id; every value is inserted
    // as given.
    String url = String.format(userAddCar, userName, password, userId, brandId, modelId, structNo, licenseNo, deviceId,
        buyCarDate);
    Log.d(TAG, "userAddCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取车辆列表
   *
   * @param userName
   * @param password
   * @param userId
   * @param deviceId
   * @param handler
   */
  public static void getUserCarList(String userName, String password, String userId, String deviceId, DialogResponsHandler<UserCarListDto> handler) {
    // Lists the user's cars; user id follows the password.
    String url = String.format(userCarList, userName, password, userId, deviceId);
    Log.d(TAG, "userCarList.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 删除车辆
   *
   * @param userName
   * @param password
   * @param userId
   * @param carId
   * @param handler
   */
  public static void deleteUserCar(String userName, String password, String userId, String carId,
                                   DialogResponsHandler<UserDeleteCarsDto> handler) {
    // Deletes a car by id; this template has no DeviceId placeholder.
    String url = String.format(deleteCar, userName, password, userId, carId);
    Log.d(TAG, "deleteCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 设置默认车辆
   *
   * @param userName
   * @param password
   * @param userId
   * @param carId
   * @param handler
   */
  public static void defaultUserCar(String userName, String password, String userId, String carId,
                                    DialogResponsHandler<DefaultCarDto> handler) {
    // Marks a car as the default; like delete, no device id is sent.
    String url = String.format(defaultCar, userName, password, userId, carId);
    Log.d(TAG, "deleteCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 更改车辆信息
   *
   * @param userName
   * @param password
   * @param carId
   * @param brandId
   * @param modelId
   * @param structNo
   * @param licenseNo
   * @param deviceId
   * @param handler
   */
  public static void modifyUserCar(String userName, String password, String carId, String brandId, String modelId,
                                   String structNo, String licenseNo, String deviceId, String buyCarDate, DialogResponsHandler<ModifyCarTypeDto> handler) {
    // This overload edits the brand, model and purchase-date form; the one below edits the
    // violation-query form.
    String url = String.format(modifyCar, userName, password, carId, brandId, modelId, structNo, licenseNo, deviceId, buyCarDate);
    Log.d(TAG, "modifyCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 添加违章查询车辆
   *
   * @param userId
   * @param password
   * @param licenseNo
   * @param structNo
   * @param engineNo
   * @param queryCity
   * @param deviceId
   * @param userName
   * @param handler
   */
  public static void addCar(String userId, String password, String licenseNo, String structNo, String engineNo, String queryCity,
                            String deviceId, String userName, DialogResponsHandler<UnifiedDataDto> handler) {
    // An overload of addCar for violation-query cars: it takes userId first and userName last, but
    // the template wants the user name first, so the format arguments are reordered. The two
    // overloads differ in argument count and handler type, which decides which one a call reaches.
    String url = String.format(addIllegalCar, userName, password, userId, licenseNo, structNo, engineNo, queryCity, deviceId);
    Log.d(TAG, "addIllegalCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 更改违章查询车辆
   *
   * @param userName
   * @param password
   * @param licenseNo
   * @param structNo
   * @param engineNo
   * @param queryCity
   * @param carId
   * @param deviceId
   * @param handler
   */
  public static void modifyUserCar(String userName, String password, String licenseNo, String structNo, String engineNo, String queryCity,
                                   String carId, String deviceId, DialogResponsHandler<UnifiedDataDto> handler) {
    // carId is the seventh argument here but third in the template, so it is moved forward when
    // formatting.
    String url = String.format(modifyIllegalCar, userName, password, carId, licenseNo, structNo, engineNo, queryCity, deviceId);
    Log.d(TAG, "modifyIllegalCar.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 违章查询
   *
   * @param licenseNo
   * @param structNo
   * @param engineNo
   * @param city
   * @param carType
   * @param userId
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void queryIllegalList(String licenseNo, String structNo, String engineNo, String city, String carType, String userId,
                                      String password, String deviceId, DialogResponsHandler<IllegalQueryDto> handler) {
    // Sends the plate, frame and engine numbers, city and car type straight in the URL without
    // encoding; only user id and password identify the user.
    String url = String.format(illegalList, licenseNo, structNo, engineNo, city, carType, userId, password, deviceId);
    Log.d(TAG, "illegalList.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏（店铺）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param pageIdx
   * @param pageSize
   * @param deviceId
   * @param handler
   */
  public static void getCollectShop(String userName, String password, String userId, String favType, int pageIdx, int pageSize,
                                    String deviceId,
                                    DialogResponsHandler<ShopDto> handler) {
    // The four favourite-list methods share one argument order and differ only in path and reply
    // type.
    String url = String.format(collectShop, userName, password, userId, favType, pageIdx, pageSize, deviceId);
    Log.d(TAG, "collectShop.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏（问题）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param pageIdx
   * @param pageSize
   * @param deviceId
   * @param handler
   */
  public static void getQusetionCollect(String userName, String password, String userId, String favType, int pageIdx,
                                        int pageSize, String deviceId,
                                        DialogResponsHandler<CarQuestionListDto> handler) {
    // Lists favourite questions, replying with the same type as getQuestionList.
    String url = String.format(qusetionCollect, userName, password, userId, favType, pageIdx, pageSize, deviceId);
    Log.d(TAG, "qusetionCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏（亮灯）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param pageIdx
   * @param pageSize
   * @param deviceId
   * @param handler
   */
  public static void getLightsCollect(String userName, String password, String userId, String favType, int pageIdx,
                                      int pageSize, String deviceId,
                                      DialogResponsHandler<LightDto> handler) {
    // Lists favourite warning lights.
    String url = String.format(lightsCollect, userName, password, userId, favType, pageIdx, pageSize, deviceId);
    Log.d(TAG, "lightsCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 收藏（资讯）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param pageIdx
   * @param pageSize
   * @param deviceId
   * @param handler
   */
  public static void getNewsCollect(String userName, String password, String userId, String favType, int pageIdx, int pageSize,
                                    String deviceId,
                                    DialogResponsHandler<CollectNewsDto> handler) {
    // Lists favourite news items.
    String url = String.format(newsCollect, userName, password, userId, favType, pageIdx, pageSize, deviceId);
    Log.d(TAG, "newsCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 取消收藏（店铺）
   *
   * @param userName
   * @param password
   * @param userId
   * @param favType
   * @param favId
   * @param deviceId
   * @param handler
   */
  public static void userCancelCollect(String userName, String password, String userId, String favType, String favId, String deviceId,
                                       DialogResponsHandler<CancelCollectDto> handler) {
    // Removes a favourite by type and id through fav/del.
    String url = String.format(cancelCollect, userName, password, userId, favType, favId, deviceId);
    Log.d(TAG, "cancelCollect.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 删除收藏（资讯）
   * @param userId
   * @param userName
   * @param password
   * @param favType
   * @param newsId
   * @param deviceId
   * @param handler
   */
  public static void deleteNewsCollect(String userId, String userName, String password, String favType, String newsId, String deviceId,
                                       DialogResponsHandler<CollectNewsDto> handler) {
    // This template starts with UserId, so userId leads both the arguments and the format call.
    String url = String.format(newsDeletedCollect, userId, userName, password, favType, newsId, deviceId);
    Log.d(TAG,"url="+hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 问题分享
   *
   * @param questionId
   * @param channelId
   * @param userId
   */
  public static String getQuestionShare(String questionId, String channelId, String userId) {
    // No request is sent; the filled page URL is returned for sharing. It has no password, so it
    // is logged unmasked.
    String url = String.format(qusetionShare, questionId, channelId, userId);
    Log.d(TAG, "qusetionShare.url=" + url);
    return url;
  }

  /**
   * 资讯分享
   *
   * @param newsId
   * @param idx
   * @param channelId
   * @param userId
   */
  public static String getnewsShare(String newsId, String idx, String channelId, String userId) {
    // idx fills the Idx value between the news id and the channel id.
    String url = String.format(newsShare, newsId, idx, channelId, userId);
    Log.d(TAG, "newsShare.url=" + url);
    return url;
  }

  /**
   * 故障灯分享
   *
   * @param lightId
   * @param channelId
   * @param userId
   */
  public static String shareTroubleLight(String lightId, String channelId, String userId) {
    // Logged under its own tag rather than TAG.
    String url = String.format(troubleLight, lightId, channelId, userId);
    Log.d("troubleLight", "troubleLight.url=" + url);
    return url;
  }

  /**
   * 未读信息
   *
   * @param userName
   * @param password
   * @param userId
   * @param deviceId
   * @param handler
   */
  public static void getMessage(String userName, String password, String userId, String deviceId, DialogResponsHandler<NewMessageDto> handler) {
    String url = String.format(message, userName, password, userId, deviceId);
    Log.d(TAG, "message.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 阅读信息
   *
   * @param userName
   * @param password
   * @param userId
   * @param msgId
   * @param msgType
   * @param deviceId
   * @param handler
   */
  public static void readMessage(String userName, String password, String userId, String msgId, String msgType,
                                 String deviceId, DialogResponsHandler<ReadMessageDto> handler) {
    String url = String.format(readMesaage, userName, password, userId, msgId, msgType, deviceId);
    Log.d(TAG, "readMesaage.url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 故障灯图片
   *
   * @param lightId
   * @param deviceId
   * @param handler
   */
  public static void getLightImage(String lightId, String deviceId, DialogResponsHandler<LightImageDto> handler) {
    // The light image call sends only the light id and device id, so the URL is logged unmasked.
    String url = String.format(lightImage, lightId, deviceId);
    Log.d(TAG, "lightImage.url=" + url);
    ServerRequest.get(url, handler);
  }

  /**
   * 用户头像更换
   *
   * @param userId
   * @param userName
   * @param password
   * @param deviceId
   * @param imageUri
   * @param context
   * @param handler
   * @throws IOException
   */
  public static void addReplaceHeadPortrait(String userId, String userName, String password, String deviceId, Uri imageUri,
                                            Context context,
                                            DialogResponsHandler<UserHeadDto> handler) throws IOException {
    // The credentials go in the query string and the picture in the POST body.
    String url = String.format(replaceHeadPortrait, userId, userName, password, deviceId);
    Log.d(TAG, "submitQuestion.url=" + hidePassword(url));
    // The multipart params come from BitmapUtils.getImageParams, which is why this method declares
    // IOException.
    ServerRequest.post(url, BitmapUtils.getImageParams(context, imageUri), handler);
  }

  /**
   * 快速预约
   *
   * @param userId
   * @param userName
   * @param password
   * @param deviceId
   * @param ownerName
   * @param ownerMobile
   * @param licenseNo
   * @param shopId
   * @param orderCount
   * @param orderTime
   * @param handler
   */
  public static void subscribeMenu(String userId, String userName, String password, String deviceId, String ownerName,
                                   String ownerMobile, String licenseNo, String  shopId, String orderCount,
                                   String orderTime, DialogResponsHandler<ShopReservationDto> handler) {
    // The signature covers the owner name and plate number as well as the URL values, though those
    // two travel in params rather than the template; every signed value must be the same one sent,
    // in this order.
    String sign = ServerRequest.getSign(new String[] {userName, userId, ownerName, ownerMobile, licenseNo, shopId,
        orderCount, orderTime});
    String url = String.format(addSubscribeMenu, userId, userName, password, deviceId,
        ownerMobile, shopId, orderCount, orderTime, sign);
    RequestParams params = new RequestParams();
    // Owner name and plate number are typed text, so they go in params as in getQuestionList.
    params.put("OwnerName", ownerName);
    params.put("LicenseNo", licenseNo);
    Log.d(TAG, "API.addSubscribeMenu=" + hidePassword(url));
    ServerRequest.get(url, params, handler);
  }

  /**
   * 更改用户昵称
   *
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void modifyNickName(String userName, String password, String deviceId, String nickName,
                                    DialogResponsHandler<ModifyNickNameDto> handler) {
    // The nickname is sent through params, not the template; the request is a GET with params.
    String url = String.format(modifyName, userName, password, deviceId);
    RequestParams params = new RequestParams();
    params.put("NickName", nickName);
    Log.d(TAG, "modifyName,url=" + hidePassword(url));
    ServerRequest.get(url, params, handler);
  }

  /**
   * 获取活动列表
   * @param userName
   * @param password
   * @param handler
   */
  public static void getActivitys(String userName, String password, DialogResponsHandler<ActivityListDto> handler) {
    // Only user name and password are sent; there is no device id placeholder.
    String url = String.format(activityListUri, userName, password);
    Log.d(TAG, "API.activityListUri=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取礼品 / 我的活动
   * @param userName
   * @param password
   * @param deviceId
   * @param userId
   * @param status
   * @param handler
   */
  public static void getGiftList(String userName, String password, String deviceId, String  userId, String
      status, DialogResponsHandler<MyActivitysDto> handler) {
    // status is the last query value, after the user id.
    String url = String.format(getGift, userName, password, deviceId, userId, status);
    Log.d(TAG, hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取福利信息
   * @param type
   * @param deviceId
   * @param handler
   */
  public static void getCallsInfo(String type, String deviceId, DialogResponsHandler<CallsDto> handler) {
    // No credentials are sent, so the raw URL is logged.
    String url = String.format(getCalls, type, deviceId);
    Log.d(TAG, url);
    ServerRequest.get(url, handler);
  }

  /**
   * 修改用户信息
   * @param userName
   * @param password
   * @param userId
   * @param deviceId
   * @param nickName
   * @param birthday
   * @param sex
   * @param ownerName
   * @param handler
   */
  public static void modifyUserInfo(String userName, String password, String userId, String deviceId, String  nickName, String birthday, String
      sex, String ownerName, DialogResponsHandler<ModifyUserDto> handler) {
    // Birthday and sex go in the URL as given; nickname and owner name are typed text and go in
    // params.
    String url = String.format(modifyUserInfo, userName, password, userId, deviceId, birthday, sex);
    RequestParams params = new RequestParams();
    params.put("NickName", nickName);
    params.put("OwnerName", ownerName);
    Log.d(TAG, hidePassword(url));
    ServerRequest.get(url, params, handler);
  }

  /**
   * 添加用户采纳
   * @param userId
   * @param userName
   * @param password
   * @param deviceId
   * @param replyId
   * @param handler
   */
  public static void userAdoption(String userId, String userName, String password, String deviceId, String questionId,
                                  String replyId, DialogResponsHandler<AdoptionDto> handler) {
    // Adopts a reply; the question and reply ids follow the device id in the template.
    String url = String.format(addAdoption, userId, userName, password, deviceId, questionId, replyId);
    Log.d(TAG, hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 分享获取积分
   * @param userName
   * @param password
   * @param deviceId
   * @param type
   * @param handler
   */
  public static void getShareIntegral(String userName, String password, String deviceId, String type,
                                      DialogResponsHandler<ShareIntegralDto> handler) {
    // Requests share points; the share type is the last query value.
    String url = String.format(shareIntegral, userName, password, deviceId, type);
    Log.d(TAG, "shareIntegral,url" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取新车品牌
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getNewCarBrand(String userName, String password, String deviceId, DialogResponsHandler<NewCarBrandDto> handler) {
    // Three credential values fill the brand template; no network check is made.
    String url = String.format(newCarBrand, userName, password, deviceId);
    Log.d(TAG, "newCarBrand,url = " + newCarBrand);
    ServerRequest.get(url, handler);
  }

  /**
   * 获取新车车系
   * @param brandId
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getNewCarModel(String brandId, String userName, String password, String deviceId, DialogResponsHandler<NewCarModelDto> handler) {
    // The brand id leads the template, ahead of the credentials.
    String url = String.format(newCarModel, brandId, userName, password, deviceId);
    Log.d(TAG, "newCarModel = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取新车车型
   * @param seriesId
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getNewCarStyle(String seriesId, String userName, String password, String deviceId, DialogResponsHandler<StylesDto> handler) {
    // The series id leads the template.
    String url = String.format(newCarStyle, seriesId, userName, password, deviceId);
    Log.d(TAG, "newCarStyle,url = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取保养服务列表
   * @param modelId 车型id
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   * */
  public static void getServerList(Context context, String modelId, String userName, String password, String deviceId, DialogResponsHandler<MaintainServerDto> handler) {
    // The context argument is not used; the model id selects the service list.
    String url = String.format(serviceList, modelId, userName, password, deviceId);
    Log.d(TAG,"serviceList,url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 找不到车型
   * @param phoneNumber
   * @param model
   * @param type
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void addNewCar(Activity activity, String phoneNumber, String model, String type, String userName, String password, String deviceId, DialogResponsHandler<AddCarDto> handler) {
    // The typed model name goes in params; phone number and type sit in the URL.
    getNetworkAvailable(activity);
    String url = String.format(addNewCarString, phoneNumber, type, userName, password, deviceId);
    RequestParams params = new RequestParams();
    params.put("Model", model);
    Log.d(TAG,"addNewCarString,url=" + hidePassword(url));
    ServerRequest.get(url, params, handler);
  }


  /**
   * 验证优惠券
   * @param value
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void verificationCoupon(Activity activity, String value, String userName, String password, String deviceId, DialogResponsHandler<CouponDto> handler) {
    getNetworkAvailable(activity);
    // The code value is put into the URL unencoded; a warning toast is shown when offline.
    String url = String.format(addCoupon, value, userName, password, deviceId);
    Log.d(TAG,"addCoupon,url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 我的优惠券
   *
   * @param userId
   * @param password
   * @param deviceId
   * @param pageIdx
   * @param pageSize
   * @param handler
   */
  public static void getCoupons(String userId, String password, String deviceId, String pageIdx, String pageSize, DialogResponsHandler<CouponsDto> handler) {
    // Page index and size are strings here, unlike the int paging of the favourite lists.
    String url = String.format(coupons, userId, password, deviceId, pageIdx, pageSize);
    Log.d(TAG,"coupons,url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 兑换优惠券
   *
   * @param userId
   * @param password
   * @param code
   * @param deviceId
   * @param handler
   */
  public static void getExchangeCoupon(String userId, String password, String code, String deviceId, DialogResponsHandler<UnifiedDataDto> handler) {
    // The code to exchange is inserted into the URL as given.
    String url = String.format(exchangeCoupon, userId, password, code, deviceId);
    Log.d(TAG,"exchangeCoupon,url=" + hidePassword(url));
    ServerRequest.get(url, handler);
  }


  /**
   * 下单
   *
   * @param context
   * @param modelId       车型Id
   * @param type          订单类型
   * @param oilId         机油保养服务id
   * @param filterId      机滤保养服务id
   * @param airFilterId   空气滤清器保养服务id
   * @param acFilterId    空调滤清器保养服务id
   * @param pm25AcFilterId PM2.5空调滤清器保养服务id
   * @param isSelfParts   是否自带配件
   * @param promoCode     优惠券
   * @param phoneNumber   车主手机号
   * @param name          车主姓名
   * @param address       车主地址
   * @param remark        车主备注
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void submitOrder(Context context, String modelId, String type, String oilId, String filterId, String airFilterId, String
      acFilterId, String pm25AcFilterId,
                                 String isSelfParts, String promoCode, String phoneNumber, String name, String address, String
                                     remark, String userName, String password, String deviceId, DialogResponsHandler<OrderDto> handler)
      throws UnsupportedEncodingException {
    // Takes a Context rather than an Activity, but the same toast check applies.
    getNetworkAvailable(context);
    // Thirteen values in addOrder's order; the ids and flags go in the URL, while the contact
    // details that may hold free text go in params below.
    String url = String.format(addOrder, modelId, type, oilId, filterId, airFilterId, acFilterId, pm25AcFilterId, isSelfParts, promoCode,
        phoneNumber, userName, password, deviceId);
    RequestParams params = new RequestParams();
    // Name, address and remark are added even when null or empty.
    params.put("Name", name);
    params.put("Address", address);
    params.put("Remark", remark);
    Log.d(TAG, "order,url=" + hidePassword(url));
    ServerRequest.get(url, params, handler);
  }

  /**
   * 服务评价
   * @param userName
   * @param password
   * @param userId
   * @param orderId
   * @param comment
   * @param aScore
   * @param qScore
   * @param deviceId
   * @param handler
   */
  public static void addEvaluation(Activity activity,String userName, String password, String userId, String orderId, String comment, String aScore,
                                   String qScore, String deviceId, DialogResponsHandler<EvaluationDto> handler) {
    getNetworkAvailable(activity);
    // The two scores and the order id go in the URL; the comment text is sent through params.
    String url = String.format(serverEvaluation, userName, password, userId, orderId, aScore, qScore, deviceId);
    RequestParams params = new RequestParams();
    params.put("Comment", comment);
    Log.d(TAG,"serverEvaluation,url = " + hidePassword(url));
    ServerRequest.get(url, params, handler);
  }

  /**
   * 获取保养记录
   * @param phoneNumber
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getMaintainList(Activity activity,String phoneNumber, String userName, String password, String deviceId, DialogResponsHandler<MaintainRecordListDto> handler) {
    // The URL is formatted before the network check here; since the check only shows a toast, the
    // order has no effect on the request.
    String url = String.format(maintainList, phoneNumber, userName, password, deviceId);
    getNetworkAvailable(activity);
    Log.d(TAG,"maintainList,url = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取保养详情
   * @param orderId
   * @param userName
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getMaintainDetails(Activity activity,String orderId, String userName, String password, String deviceId, DialogResponsHandler<MaintainDetailsDto> handler) {
    // Fetches one maintenance record by order id, after the usual offline warning.
    getNetworkAvailable(activity);
    String url = String.format(maintainDetails, orderId, userName, password, deviceId);
    Log.d(TAG,"maintainDetails,url = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }

  /**
   * 获取登录用户的车
   * @param phoneNumber
   * @param password
   * @param deviceId
   * @param handler
   */
  public static void getHomeUserCar(String phoneNumber, String password, String deviceId, DialogResponsHandler<MaintainCarDto> handler) {
    // Looks up the user's car by phone number, with no user name in the template.
    String url = String.format(userCar, phoneNumber, password, deviceId);
    Log.d(TAG,"maintainDetails,url = " + hidePassword(url));
    ServerRequest.get(url, handler);
  }
}
