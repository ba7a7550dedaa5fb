/*
 * Checks whether a BTUrl, which carries a mode string and a string parameter map, names a target
 * this code can handle, and returns true or false without opening anything. loadBTUrl is the entry
 * point. It hands the URL to routeBTUrl first, which branches on mode, then on the "module" and
 * "sub_module" parameters. Each branch pulls its own keys and passes them to an open* method,
 * which answers true only when its required values are non-empty or parse. If routing gives false,
 * loadBTUrl falls back to the BTUrl's own action tests. isValidateBTURL is a separate check that
 * callers use on their own.
 */
package com.dw.babytime.bturl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.media.ImageSource;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields, so callers share no state and may call the methods in any
 * order. None of the open* methods here reads its Context, so the null Context passed in by
 * loadBTUrl is never dereferenced.
 */
public class BTUrlChecker {

    /**
     * Returns true when either the routing table or one of the BTUrl action tests accepts the URL.
     * A null BTUrl is rejected before anything reads mMode or mParams.
     */
    public static boolean loadBTUrl(BTUrl btUrl) {

        if (btUrl == null) {
            return false;
        }
        // Routing runs first with no Context, empty random and request strings, no listener and a
        // source code of 0. Only the browse, appstore and module modes can make it return true. A
        // module URL whose required values are missing also returns false here and then goes on to
        // the action tests below.
        if (routeBTUrl(btUrl, null, "", "", null, 0))
            return true;

        // The action tests are tried in this fixed order and the first match decides. Most of them
        // accept with no check on the parameters.
        if (btUrl.isWebView()) {
            return true;
        } else if (btUrl.isCloseWeb()) {

            return true;
        } else if (btUrl.isShare()) {

            // A share action is accepted only when its module and scene pair passes
            // isShareModuleValid; any other pair makes loadBTUrl return false.
            return isShareModuleValid(btUrl.mParams);
        } else if (btUrl.isInitShare()) {

            return true;
        } else if (btUrl.isInitFontSize()) {

            return true;
        } else if (btUrl.isPay()) {
            return true;
        } else if (btUrl.isOpenWebView()) {

            // An open-webview action needs a non-empty "webinfo" value. Without it this branch
            // leaves the chain and the method ends at the final false.
            if (!TextUtils.isEmpty(btUrl.mParams.get("webinfo"))) {
                return true;
            }
        } else if (btUrl.isCloseOverlay()) {

            return true;
        }

        // Reached when routing failed and no accepting action test matched, for example an
        // open-webview action whose webinfo is missing.
        return false;
    }

    /**
     * Dispatches on mMode and then on the "module" and "sub_module" keys, returning the answer of
     * the chosen open* method. Any mode, module or sub-module it does not list ends at the final
     * return false. The rqtstr argument reaches only openGoodCart, and from reaches only openNews,
     * openRecipe and openFood.
     */
    private static boolean routeBTUrl(final BTUrl btUrl, final Context context,
                                      final String randStr, final String rqtstr, OnBTUrlListener onBTUrlListener, final int from) {
        String mode = btUrl.mMode;

        // Browse mode is accepted when the "url" parameter is non-empty, as checked by openBrowse.
        if ("browse".equals(mode)) {

            return openBrowse(context, btUrl.mParams.get("url"));
        } else if ("appstore".equals(mode)) {

            // Appstore mode depends on downloadApp, which passes the url through
            // Utils.getRedirectUrl and checks that the result is not empty.
            return downloadApp(context, btUrl.mParams.get("url"), btUrl.mParams.get("title"));
        } else if ("module".equals(mode)) {
            Map<String, String> params = btUrl.mParams;
            String module = params.get("module");

            // The image viewer needs an index that parses as an integer and a JSON list of image
            // sources. openPhotoGallery then rejects a negative index or JSON it cannot parse.
            if ("imageLargeView".equals(module)) {
                String imageSourcesStr = params.get("imageSources");

                int index;
                try {
                    // Integer.valueOf throws NumberFormatException for a missing (null) or
                    // non-numeric "index", so either case returns false here before the JSON is
                    // read.
                    index = Integer.valueOf(params.get("index"));
                } catch (NumberFormatException e) {
                    return false;
                }
                return openPhotoGallery(context, index, imageSourcesStr);

            } else if ("mamiyin".equals(module)) {
                return openMamiyin(context);
            } else if ("news".equals(module)) {

                // The news article keys are read here, but openNews accepts any values, so a news
                // module URL always routes as true.
                String newsId = params.get("articleid");
                String secret = params.get("secret");
                String pullFresh = btUrl.mParams.get("pullRefresh");
                String src = btUrl.mParams.get("src");
                return openNews(context, btUrl.mParams.get("title"), newsId,
                        secret, pullFresh, src, from);

            } else if ("event".equals(module)) {

                String subModule = params.get("sub_module");

                // An event URL with no sub_module goes to openEvent, which accepts anything. A
                // "trialreport" URL needs a non-empty tid, and a "post" URL needs a non-empty pid.
                // Any other sub_module drops through to the final false.
                if (TextUtils.isEmpty(subModule)) {
                    String secret = params.get("secret");
                    String tid = params.get("tid");

                    return openEvent(context, tid, secret);
                } else if ("trialreport".equals(subModule)) {
                    String secret = params.get("secret");
                    String tid = params.get("tid");
                    return openTrialReport(context, tid, secret);
                } else if ("post".equals(subModule)) {
                    String secret = params.get("secret");
                    String pid = params.get("pid");
                    return openEventPost(context, pid, secret);
                }

            } else if ("feedback".equals(module)) {
                return openFeedback(context);
            } else if ("mall".equals(module)) {

                String subModule = params.get("sub_module");

                // A mall URL with no sub_module is always accepted through openMamiGou. Each named
                // sub_module then picks its own keys. A sub_module not listed below drops through
                // to the final false.
                if (TextUtils.isEmpty(subModule)) {

                    return openMamiGou(context);
                } else if ("brand".equals(subModule)) {

                    String id = params.get("brandid");
                    String name = params.get("title");

                    String tracklog = params.get("logTrackInfo");
                    // A brand URL without a "brandid" is still accepted: the else branch returns
                    // true without calling openMallArea. That method returns true for any
                    // arguments anyway, so the brand branch never yields false.
                    if (!TextUtils.isEmpty(id)) {
                        return openMallArea(context,
                                null, null, id, name,
                                tracklog);
                    } else {
                        return true;
                    }

                } else if ("global".equals(subModule)) {
                    return openMallGlobal(context);

                } else if ("coupon".equals(subModule)) {
                    String title = params.get("title");
                    return openMallCoupon(context, title);

                } else if ("like".equals(subModule)) {
                    String title = params.get("title");
                    return openMallUserLike(context, title);

                } else if ("saleSeckill".equals(subModule)) {
                    String setId = params.get("setid");
                    return openMallSecKill(context, setId);

                } else if ("saleSeckillRemind".equals(subModule)) {
                    return openMallNotice(context);

                } else if ("area".equals(subModule)) {
                    String params_title = params.get("title");
                    String params_setid = params.get("setid");
                    String params_numiid = params.get("numIId");
                    String logTrackInfo = params.get("logTrackInfo");

                    // openMallArea returns true for any arguments, so an "area" URL is accepted
                    // even when setid, numIId and title are all absent.
                    return openMallArea(context, params_setid, params_numiid, null,
                            params_title, logTrackInfo);
                } else if ("detail".equals(subModule)) {
                    // Only numIId is checked (by openItemDetail), so a detail URL without numIId
                    // is rejected. The "custom" value is passed in openItemDetail's title
                    // position, and the "style" value in its userId position.
                    String params_title = params.get("title");
                    String params_num_iid = params.get("numIId");
                    String custom = params.get("custom");
                    String params_buyType = params.get("buytype");
                    String userId = params.get("style");
                    String logTrackInfo = params.get("logTrackInfo");

                    return openItemDetail(context, params_num_iid, custom, params_buyType,
                            userId, logTrackInfo);
                } else if ("order".equals(subModule)) {
                    String params_title = params.get("title");
                    String orderid = params.get("orderid");
                    // The "orderid" value must be non-empty; openOrderDetail rejects it otherwise.
                    return openOrderDetail(context, orderid);
                } else if ("goodcart".equals(subModule)) {
                    String title = params.get("title");
                    return openGoodCart(context, title, rqtstr);
                } else if ("myorder".equals(subModule)) {
                    String title = params.get("title");
                    String status = params.get("order_status");
                    return openMyOrder(context, title, status);
                } else if ("groupbuy".equals(subModule)) {
                    String numIId = params.get("numIId");
                    String custom = params.get("custom");
                    // Only numIId reaches openGroupBuy, which rejects the URL when numIId is
                    // empty; "custom" is read but not passed on.
                    return openGroupBuy(context, numIId);

                } else if ("saleDirectory".equals(subModule)) {
                    String title = params.get("title");
                    String did = params.get("did");
                    String logTrackInfo = params.get("logTrackInfo");
                    // The "did" value is the one that must be present; title and logTrackInfo are
                    // passed along unchecked.
                    return openDirectoryDetail(context, did, title, logTrackInfo);
                } else if ("mamiyin".equals(subModule)) {
                    return openMamiyin(context);
                } else if ("sale".equals(subModule)) {
                    return openMallSaleNew(context);
                } else if ("saleHot".equals(subModule)) {
                    return openMallSaleHot(context);
                } else if ("saleTopic".equals(subModule)) {
                    return openMallSaleTopic(context);
                } else if ("saleCategory".equals(subModule)) {
                    String title = params.get("title");
                    String categoryId = params.get("categoryId");
                    // The "categoryId" value must be non-empty for openMallTagList to accept; the
                    // title is not checked.
                    return openMallTagList(context, title, categoryId);
                } else if ("express".equals(subModule)) {
                    // The "oid" value goes into openMallLogisticsList's orderId position and must
                    // be non-empty; "invoiceNo" fills the goodId position and is not checked.
                    String type = params.get("oid");
                    String title = params.get("invoiceNo");
                    return openMallLogisticsList(context, type, title);
                } else if ("addressList".equals(subModule)) {

                    // The address list sub_module is accepted with no parameters read.
                    return true;
                }
            } else if ("recipe".equals(module)) {
                String subModule = params.get("sub_module");

                // Recipe sub_modules are tested one by one. A null, empty or unlisted sub_module
                // does not fail here: it falls past this chain to the single-recipe check further
                // down.
                if ("group".equals(subModule)) {
                    String gid = params.get("gid");
                    String secret = params.get("secret");
                    String title = params.get("title");
                    String src = params.get("src");
                    // A recipe group needs both "gid" and "secret" to be non-empty; title and src
                    // are not checked.
                    return openRecipeList(context, gid, secret,
                            title, src);
                } else if ("matrial".equals(subModule)) {
                    // The "matrial" sub_module reads its id from the "mid" key, and
                    // openRecipeMaterial needs that id and "secret" to be non-empty.
                    String gid = params.get("mid");
                    String secret = params.get("secret");
                    String src = params.get("src");
                    return openRecipeMaterial(context,
                            params.get("title"), gid, secret,
                            src);
                } else if ("plan".equals(subModule)) {
                    String pid = params.get("pid");
                    String secret = params.get("secret");
                    String src = params.get("src");

                    // A nutrition plan needs non-empty "pid" and "secret".
                    return openNutritionPlan(context,
                            params.get("title"), pid, secret, src);

                } else if ("groupList".equals(subModule)) {
                    String gid = params.get("gid");
                    return openRecipeGroup(context, gid);
                } else if ("like".equals(subModule)) {
                    String type = params.get("type");
                    return openRecipeFav(context, type);
                }

                // Fallback for a recipe URL that matched none of the sub_modules above. openRecipe
                // accepts it only when both "recipeid" and "secret" are non-empty.
                String id = params.get("recipeid");
                String secret = params.get("secret");
                String pullFresh = btUrl.mParams.get("pullRefresh");
                String src = btUrl.mParams.get("src");
                return openRecipe(context, params.get("title"), id,
                        secret, pullFresh, src, from);
            } else if ("foodList".equals(module)) {

                return true;
            } else if ("food".equals(module)) {
                // A food URL needs both "foodid" and "secret" to be non-empty for openFood to
                // accept it.
                String id = params.get("foodid");
                String secret = params.get("secret");
                String pullFresh = btUrl.mParams.get("pullRefresh");
                String src = btUrl.mParams.get("src");
                return openFood(context, params.get("title"), id,
                        secret, pullFresh, src, from);
            } else if ("album".equals(module)) {

                // An album needs both "albumid" and "secret", which openLibAlbum takes as its
                // albumId and extra arguments.
                String albumId = params.get("albumid");
                String secret = params.get("secret");
                return openLibAlbum(context, albumId, secret);
            } else if ("launcher".equals(module)) {

                // The launcher and invite modules are accepted without reading any parameter.
                return true;
            } else if ("invite".equals(module)) {

                return true;

            } else if ("lib".equals(module)) {
                String sub_module = params.get("sub_module");
                // Every lib sub_module other than "commentList" goes to openLib, including a
                // missing one, and openLib always returns true. Only the comment list path below
                // can fail.
                if (!"commentList".equals(sub_module)) {
                    String category = params.get("categoryId");
                    String topic = params.get("type");
                    String from_user = params.get("from");
                    return openLib(context, category, topic, from_user);
                }

                String idSecret = params.get("idSecret");
                String itemType = params.get("item_type");
                String digit = params.get("digit");

                // The comment list needs idSecret, digit and item_type to be present. The last
                // digit characters of idSecret are cut off to get the id. For example, idSecret
                // "12345678" with digit "3" gives 8 - 3 = 5 > 0, so the id is "12345". With digit
                // "8" the difference is 0, no branch returns, and the method ends at false.
                if (!TextUtils.isEmpty(idSecret) && !TextUtils.isEmpty(digit) && !TextUtils.isEmpty(itemType)) {
                    try {
                        int idLength = Integer.valueOf(digit);
                        if (idSecret.length() - idLength > 0) {
                            idSecret = idSecret.substring(0, idSecret.length() - idLength);
                            return openCommentList(context, idSecret, itemType);
                        }
                    } catch (Exception exception) {
                        // A non-numeric digit is caught here as a NumberFormatException. So is a
                        // negative digit, which makes the end index larger than the string, so
                        // substring throws. Both cases fall through to the final false.
                        exception.printStackTrace();
                    }
                }
            } else if ("activityTip".equals(module)) {

                return true;
            } else if ("community".equals(module)) {

                String sub_module = params.get("sub_module");
                // A community URL with no sub_module is always accepted through openCommunity. The
                // comment, post and user detail pages each need their single id to be non-empty.
                if (TextUtils.isEmpty(sub_module)) {

                    String category = params.get("categoryId");
                    return openCommunity(context, category);
                } else if ("commentDetail".equals(sub_module)) {

                    String commentId = params.get("commentId");
                    return openCommunityCommentDetail(context, commentId);
                } else if ("postDetail".equals(sub_module)) {

                    String pid = params.get("pid");
                    return openCommunityPostDetail(context, pid);
                } else if ("userDetail".equals(sub_module)) {

                    String uid = params.get("uid");
                    return openCommunityUserInfo(context, uid);
                } else if ("more_post_tag".equals(sub_module)) {
                    return openMorePostTag(context);
                } else if ("detail_post_tag".equals(sub_module)) {
                    String tid = params.get("tid");

                    String title = params.get("title");
                    // The tag title is passed through Utils.paramURIDecode only when present, so a
                    // null title reaches openPostTagDetail unchanged. That method accepts either
                    // way.
                    if (!TextUtils.isEmpty(title)) {
                        title = Utils.paramURIDecode(title);
                    }
                    return openPostTagDetail(context, tid, title);
                }
            } else if ("activity".equals(module)) {

                String sub_module = params.get("sub_module");
                // Activity URLs need a sub_module. "detail" needs non-empty "bid" and "actId";
                // "invitation" needs "invId"; "timeline" is always accepted.
                if (TextUtils.isEmpty(sub_module))
                    return false;

                if (sub_module.equals("detail")) {
                    String activity_id = params.get("actId");
                    String secret = params.get("secret");
                    String baby_id = params.get("bid");
                    // The false flag passed to openActivityDetail tells it this is not the class
                    // variant. Its checks are the same either way.
                    return openActivityDetail(context, baby_id, activity_id, secret, false);
                } else if (sub_module.equals("invitation")) {
                    String invId = params.get("invId");
                    return openTimelineInv(context, invId);
                } else if (sub_module.equals("timeline")) {
                    String bid = params.get("bid");
                    String bottomBar = params.get("bottomBar");
                    return openTimeline(context, bid, bottomBar);
                }
            } else if ("litclass_activity".equals(module)) {
                String sub_module = params.get("sub_module");
                if (TextUtils.isEmpty(sub_module))
                    return false;

                if (sub_module.equals("detail")) {
                    String activity_id = params.get("actId");
                    String secret = params.get("secret");
                    // The class variant takes its first id from "cid" rather than "bid", and
                    // openActivityDetail is called with the flag true. The notice and homework
                    // pages below apply the same cid and actId checks.
                    String baby_id = params.get("cid");
                    return openActivityDetail(context, baby_id, activity_id, secret, true);
                } else if (sub_module.equals("notice_detail")) {
                    String id = params.get("actId");
                    String secret = params.get("secret");
                    String bid = params.get("cid");
                    return openLitNoticeDetail(context, bid, id, secret);
                } else if (sub_module.equals("homework_detail")) {
                    String id = params.get("actId");
                    String secret = params.get("secret");
                    String bid = params.get("cid");
                    return openLitHomeworkDetail(context, bid, id, secret);
                }
            } else if ("pregnant".equals(module)) {

                String sub_module = params.get("sub_module");
                if (TextUtils.isEmpty(sub_module))
                    return false;

                if (sub_module.equals("invitation")) {
                    String invId = params.get("invId");
                    return openTimelineInv(context, invId);
                } else if (sub_module.equals("childbirth_package")) {
                    String bidStr = params.get("bid");
                    // The birth package page needs "bid" to parse as a long. An empty or
                    // non-numeric bid leaves the branch and ends at the final false.
                    if (!TextUtils.isEmpty(bidStr)) {
                        try {
                            long bid = Long.parseLong(bidStr);
                            return openPgntBirthPackageActivity(context, bid);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("baby".equals(module)) {

                String sub_module = params.get("sub_module");
                if (TextUtils.isEmpty(sub_module))
                    return false;

                // Baby sub_modules: "inputCode", "add_mult_baby", "growth" and "vaccine" are each
                // accepted whatever their parameters hold. An unlisted sub_module falls through to
                // false.
                if (sub_module.equals("inputCode")) {
                    String invId = params.get("code");
                    return openBabyInvite(context, invId);
                } else if (sub_module.equals("add_mult_baby")) {
                    String canInvite = params.get("can_invite");
                    return openMultBabyAdd(context, canInvite);
                } else if (sub_module.equals("growth")) {
                    String bid = params.get("bid");
                    return openBabyGrowth(context, bid);
                } else if (sub_module.equals("vaccine")) {
                    String bid = params.get("bid");
                    return openBabyVaccine(context, bid);
                }
            } else if ("im".equals(module)) {

                String sub_module = params.get("sub_module");
                if (TextUtils.isEmpty(sub_module))
                    return false;

                // Only the "service" sub_module of im is known; openServiceChat needs a non-empty
                // "source" but does not check the "id" value.
                if (sub_module.equals("service")) {
                    String source = params.get("source");
                    String uid = params.get("id");
                    return openServiceChat(context, source, uid);
                }
            } else if ("association".equals(module)) {

                // A mommy room URL needs both "secret" and "aid" to be non-empty.
                String secret = params.get("secret");
                String assoId = params.get("aid");
                return openMommyRoom(context, secret, assoId);
            } else if ("log".equals(module)) {

                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // The log module accepts the "Aliyun" sub_module only when "Label" is non-empty.
                // logTrackInfo and Bhv_Type are read but do not affect the result.
                if ("Aliyun".equals(subModule)) {
                    String logInfo = params.get("logTrackInfo");

                    String bhvType = params.get("Bhv_Type");
                    String lb = params.get("Label");

                    if (!TextUtils.isEmpty(lb)) {
                        return true;
                    }
                } else if ("commonAdUrl".equals(subModule)) {
                    // The "commonAdUrl" sub_module reads its url but returns nothing here, so it
                    // always ends at the final false.
                    String temUrl = params.get("url");

                }
            } else if ("audio".equals(module)) {
                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // The four listing sub_modules of audio are accepted outright. "detail" and "fm"
                // both go to openAudioPlayActivity, with playsound false and true respectively,
                // and that method accepts any arguments.
                if ("home".equals(subModule)) {
                    return true;
                } else if ("toplist".equals(subModule)) {
                    return true;
                } else if ("like".equals(subModule)) {
                    return true;
                } else if ("playlists".equals(subModule)) {
                    return true;
                } else if ("detail".equals(subModule)) {
                    String secret = params.get("secret");
                    String id = params.get("id");
                    return openAudioPlayActivity(context, id, secret, false);
                } else if ("fm".equals(subModule)) {
                    String secret = params.get("secret");
                    String id = params.get("id");
                    return openAudioPlayActivity(context, id, secret, true);
                }
            } else if ("bbstory".equals(module)) {
                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // Only "bbstoryData" is known. openBBStoryMain needs both "sid" and "secret" to be
                // non-empty.
                if ("bbstoryData".equals(subModule)) {
                    String secret = params.get("secret");
                    String sid = params.get("sid");
                    return openBBStoryMain(context, sid, secret);
                }
            } else if ("parent_assist".equals(module)) {
                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // Each of the four parent assist sub_modules goes to a method that returns true
                // for any arguments. So only an empty or unlisted sub_module makes this module
                // fail.
                if ("task_detail".equals(subModule)) {

                    String taskId = params.get("taskId");
                    String bid = params.get("bid");
                    String itemId = params.get("itemId");
                    return openParentTaskDetail(context, bid, taskId, itemId);
                } else if ("complete_list".equals(subModule)) {
                    String bid = params.get("bid");
                    String startIndex = params.get("startIndex");
                    String startId = params.get("startId");
                    String listId = params.get("listId");

                    return openParentCompletedTaskList(context, bid, startIndex, startId, listId);
                } else if ("evaluation_list".equals(subModule)) {
                    String evaId = params.get("evaId");
                    String bid = params.get("bid");
                    String random = params.get("random");
                    String name = params.get("quiz");
                    return openEvaluationList(context, evaId, bid, random, name);
                } else if ("evaluation_detail".equals(subModule)) {
                    String evaId = params.get("evaId");
                    String bid = params.get("bid");
                    String random = params.get("random");
                    return openEvaluationDetail(context, evaId, bid, random);
                }
            } else if ("parenting".equals(module)) {

                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // Most parenting sub_modules go to methods that accept any arguments. The
                // pregnancy pages from "preg_newsList" on are the ones that parse numbers and can
                // fail.
                if ("toolList".equals(subModule)) {
                    String type = params.get("type");
                    return openToolList(context, type);
                } else if ("newsList".equals(subModule)) {
                    String puid = params.get("puId");
                    return openParentingNewsList(context, puid, null);
                } else if ("taskList".equals(subModule)) {
                    String bid = params.get("bid");
                    return openTaskList(context, bid);
                } else if ("baby_setting".equals(subModule)) {
                    return openBabySetting(context);
                } else if ("news_unread".equals(subModule)) {
                    String puid = params.get("puId");
                    String source = params.get("source");
                    return openParentingNewsList(context, puid,
                            source);
                } else if ("prenatal_care".equals(subModule)) {
                    String bid = params.get("bid");
                    return openPrenatalCare(context, bid);
                } else if ("course".equals(subModule)) {
                    String id = params.get("id");
                    String secret = params.get("secret");
                    return openCourse(context, id, secret);
                } else if ("mycourse".equals(subModule)) {
                    return openMyCourse(context);
                } else if ("chapter".equals(subModule)) {
                    String id = params.get("id");
                    String secret = params.get("secret");
                    return openChapter(context, id, secret);
                } else if ("courseList".equals(subModule)) {
                    String puId = params.get("puId");
                    return openCourseList(context, puId);
                } else if ("task_detail".equals(subModule)) {
                    String taskId = params.get("taskId");
                    String bid = params.get("bid");
                    return openParentingTaskDetail(context, bid, taskId);
                } else if ("preg_newsList".equals(subModule)) {
                    String bidStr = params.get("bid");
                    String weekStr = params.get("week");

                    if (!TextUtils.isEmpty(bidStr)) {
                        try {
                            // A missing week defaults to 0. A bid or week that is not numeric
                            // throws, the exception is caught below, and the branch ends at the
                            // final false.
                            int week = 0;

                            if (!TextUtils.isEmpty(weekStr)) {

                                week = Integer.parseInt(weekStr);

                            }

                            long bid = Long.parseLong(bidStr);
                            return openPgntMustReading(context, bid, week);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } else if ("care_tip".equals(subModule)) {
                    String bidStr = params.get("bid");
                    String daysStr = params.get("preDate");

                    if (!TextUtils.isEmpty(bidStr)) {
                        try {
                            // A missing "preDate" defaults to 280 days; a supplied value replaces
                            // it after parsing. An empty bid skips the branch entirely, giving
                            // false.
                            int days = 280;

                            if (!TextUtils.isEmpty(daysStr)) {

                                days = Integer.parseInt(daysStr);

                            }

                            long bid = Long.parseLong(bidStr);
                            return openPgntCare(context, bid, days);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } else if ("pre_baby_set".equals(subModule)) {
                    // An empty "bid" is allowed here and becomes 0 in the else branch. A bid that
                    // is present but unparsable is caught and ends at false instead.
                    String bidStr = params.get("bid");
                    if (!TextUtils.isEmpty(bidStr)) {
                        try {
                            long bid = Long.parseLong(bidStr);
                            return openPgntBabySetting(context, bid);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        return openPgntBabySetting(context, 0);
                    }
                } else if ("pregnant_info".equals(subModule)) {
                    String bidStr = params.get("bid");
                    String daysStr = params.get("preDate");

                    // Both "bid" and "preDate" must be present and numeric. No default applies to
                    // either, unlike the "care_tip" branch.
                    if (!TextUtils.isEmpty(bidStr) && !TextUtils.isEmpty(daysStr)) {
                        try {
                            int days = Integer.parseInt(daysStr);

                            long bid = Long.parseLong(bidStr);
                            return openPgntBabyChanges(context, bid, days);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            } else if ("idea".equals(module)) {

                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // The question and comment detail pages need non-empty "qid" and "cid". The answer
                // detail and question list pages accept any values.
                if ("questiondetail".equals(subModule)) {
                    String qid = params.get("qid");
                    return openQuestionDetail(context, qid);
                } else if ("answerdetail".equals(subModule)) {
                    String aid = params.get("aid");
                    return openIdeaAnswerDetail(context, aid);
                } else if ("commentdetail".equals(subModule)) {
                    String cid = params.get("cid");
                    return openIdeaCommentDetail(context, cid);
                } else if ("questionList".equals(subModule)) {
                    String scope = params.get("scope");
                    return openQuestionList(context, scope, params.get("puId"));
                }
            } else if ("main_tab".equals(module)) {
                String subModule = params.get("sub_module");
                if (TextUtils.isEmpty(subModule))
                    return false;

                // Only these five tab names are accepted; any other tab name falls through to
                // false.
                if ("yuer".equals(subModule)) {
                    return true;
                } else if ("life".equals(subModule)) {
                    return true;
                } else if ("msg".equals(subModule)) {
                    return true;
                } else if ("mine".equals(subModule)) {
                    return true;
                } else if ("qbb".equals(subModule)) {
                    return true;
                }
            } else if ("send_sms".equals(module)) {
                return true;
            } else if ("user".equals(module)) {
                String subMoudle = params.get("sub_module");
                // For "baodou" both paths return true, with or without an "alert" value. Any other
                // user sub_module falls through to false.
                if ("baodou".equals(subMoudle)) {
                    if (TextUtils.isEmpty(params.get("alert")))
                        return openBaodouCheckIn(context);
                    else
                        return true;
                }
            }
        }
        // Reached by unknown modes, modules and sub_modules, and by branches whose checks failed
        // without returning.
        return false;
    }

    /**
     * Accepts a share target by its "module" and "scene" pair. qq and weixin need scene "0" or
     * "1". sina, im and community are accepted whatever the scene. A null map, an unknown module
     * or a thrown exception gives false.
     */
    private static boolean isShareModuleValid(Map<String, String> paramsMap) {
        if (paramsMap == null)
            return false;

        try {
            String module = paramsMap.get("module");
            String scene = paramsMap.get("scene");
            boolean result = false;

            // For example module "qq" with scene "2" matches neither inner test and leaves result
            // false, so the method returns false.
            if (!TextUtils.isEmpty(module) && module.equals("qq")) {
                if ("0".equals(scene)) {

                    return true;
                } else if ("1".equals(scene)) {

                    return true;
                }
            } else if ("weixin".equals(module)) {

                if ("0".equals(scene)) {

                    return true;
                } else if ("1".equals(scene)) {

                    return true;
                }
            } else if ("sina".equals(module)) {

                return true;
            } else if ("im".equals(module)) {

                return true;
            } else if ("community".equals(module)) {

                return true;
            }

            // result is never set to true, so this returns false for every pair that no earlier
            // return accepted.
            return result;
        } catch (Exception e) {

            // Any runtime exception while reading the map is printed, and the method then returns
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs only a non-empty comment id; the Context is not used.
     */
    public static boolean openIdeaCommentDetail(Context context, String tid) {
        if (TextUtils.isEmpty(tid)) {

            return false;
        }




        return true;
    }

    /**
     * Needs only a non-empty question id.
     */
    public static boolean openQuestionDetail(Context context, String qId) {
        if (TextUtils.isEmpty(qId)) {

            return false;
        }




        return true;
    }

    /**
     * Both the story id and the secret must be non-empty; either one missing gives false.
     */
    public static boolean openBBStoryMain(Context context, String id,
                                          String secret) {
        if (TextUtils.isEmpty(id)) {

            return false;
        }
        if (TextUtils.isEmpty(secret)) {

            return false;
        }



        return true;
    }

    /**
     * Accepts when the index is not negative and the string parses as a JSON list of ImageSource.
     * The list is built only to prove that it parses.
     */
    public static boolean openPhotoGallery(Context context, int index, String jsonArrayStr) {
        if (TextUtils.isEmpty(jsonArrayStr) || index < 0) {

            return false;
        }

        List<ImageSource> imgSources = null;
        // The Gson instance comes from GsonUtil.createGson, and the TypeToken carries the generic
        // List<ImageSource> type so Gson can build typed elements.
        Gson gson = GsonUtil.createGson();
        Type elementType = new TypeToken<List<ImageSource>>() {
        }.getType();

        try {
            // Any parse failure is caught and treated the same as a null result, so bad JSON
            // yields false and no exception reaches the caller.
            imgSources = gson.fromJson(jsonArrayStr, elementType);
        } catch (Exception e) {

            imgSources = null;
        }

        if (imgSources == null) {

            return false;
        }




        return true;
    }

    /**
     * Both the secret and the association id must be non-empty, checked in that order.
     */
    public static boolean openMommyRoom(Context context, String secret, String associationId) {
        if (TextUtils.isEmpty(secret)) {

            return false;
        }
        if (TextUtils.isEmpty(associationId)) {

            return false;
        }




        return true;
    }

    /**
     * Only the source is required; the user id may be null or empty.
     */
    public static boolean openServiceChat(Context context, String source, String bUid) {
        if (TextUtils.isEmpty(source)) {

            return false;
        }




        return true;
    }

    /**
     * The bid and actId must be non-empty. The secret and the class flag are accepted as given, so
     * both activity variants pass or fail on the same two values.
     */
    public static boolean openActivityDetail(Context context, String bid, String actId,
                                             String secret, boolean lClass) {
        if (TextUtils.isEmpty(bid)) {

            return false;
        }
        if (TextUtils.isEmpty(actId)) {

            return false;
        }




        return true;
    }

    /**
     * Same two checks as openActivityDetail: bid and actId must be non-empty, and the secret is
     * not checked.
     */
    public static boolean openLitNoticeDetail(Context context, String bid, String actId,
                                              String secret) {
        if (TextUtils.isEmpty(bid)) {

            return false;
        }
        if (TextUtils.isEmpty(actId)) {

            return false;
        }




        return true;
    }

    /**
     * Same checks as the notice page: non-empty bid and actId, with the secret unchecked.
     */
    public static boolean openLitHomeworkDetail(Context context, String bid, String actId,
                                                String secret) {
        if (TextUtils.isEmpty(bid)) {

            return false;
        }
        if (TextUtils.isEmpty(actId)) {

            return false;
        }




        return true;
    }

    /**
     * Needs a non-empty invitation id. Both the activity and pregnant modules route their
     * invitation sub_module here.
     */
    public static boolean openTimelineInv(Context context, String invId) {
        if (TextUtils.isEmpty(invId)) {

            return false;
        }




        return true;
    }

    /**
     * Needs a non-empty invitation id and nothing else.
     */
    public static boolean openPgntInv(Context context, String invId) {
        if (TextUtils.isEmpty(invId)) {

            return false;
        }




        return true;
    }

    /**
     * Only the category id is required; the title may be missing.
     */
    public static boolean openMallTagList(Context context, String title, String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {

            return false;
        }




        return true;
    }

    /**
     * The order id must be non-empty; the goodId argument is not checked.
     */
    public static boolean openMallLogisticsList(Context context, String orderId,
                                                String goodId) {
        if (TextUtils.isEmpty(orderId)) {

            return false;
        }



        return true;
    }

    /**
     * Needs a non-empty post id.
     */
    public static boolean openCommunityPostDetail(Context context, String pid) {
        if (TextUtils.isEmpty(pid)) {

            return false;
        }




        return true;
    }

    /**
     * Needs a non-empty comment id.
     */
    public static boolean openCommunityCommentDetail(Context context, String cid) {
        if (TextUtils.isEmpty(cid)) {

            return false;
        }




        return true;
    }

    /**
     * Needs a non-empty user id.
     */
    public static boolean openCommunityUserInfo(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {

            return false;
        }




        return true;
    }

    /**
     * The album id and the extra value, which routeBTUrl fills from "secret", must both be
     * non-empty.
     */
    public static boolean openLibAlbum(Context context, String albumId, String extra) {
        if (TextUtils.isEmpty(albumId)) {

            return false;
        }
        if (TextUtils.isEmpty(extra)) {

            return false;
        }



        return true;
    }

    /**
     * Needs a non-empty order id.
     */
    public static boolean openOrderDetail(Context context, String oId) {
        if (TextUtils.isEmpty(oId)) {

            return false;
        }
        return true;
    }

    /**
     * Needs a non-empty directory id; title and trackerLog are not checked.
     */
    public static boolean openDirectoryDetail(Context context, String directory,
                                              String title, String trackerLog) {
        if (TextUtils.isEmpty(directory)) {

            return false;
        }
        return true;
    }

    /**
     * Only itemId is checked, so the other four values may be null.
     */
    public static boolean openItemDetail(Context context, String itemId, String title,
                                         String buyType, String userId, String trackerLog) {
        if (TextUtils.isEmpty(itemId)) {

            return false;
        }

        return true;
    }

    /**
     * Needs a non-empty id.
     */
    public static boolean openGroupBuy(Context context, String id) {
        if (TextUtils.isEmpty(id)) {

            return false;
        }
        return true;
    }

    /**
     * Accepts any non-empty url; its format is not checked.
     */
    public static boolean openBrowse(Context context, String url) {
        if (TextUtils.isEmpty(url)) {

            return false;
        }
        return true;
    }

    /**
     * The answer depends on what Utils.getRedirectUrl returns for the url: an empty or null result
     * gives false. The title is not used.
     */
    public static boolean downloadApp(Context context, String url, String title) {
        String redirectUrl = Utils.getRedirectUrl(url);
        if (TextUtils.isEmpty(redirectUrl)) {

            return false;
        }
        return true;
    }

    /**
     * Both the plan id and the secret must be non-empty.
     */
    public static boolean openNutritionPlan(Context context, String title, String tId,
                                            String secret, String src) {
        if (TextUtils.isEmpty(tId)) {

            return false;
        }
        if (TextUtils.isEmpty(secret)) {

            return false;
        }

        return true;
    }

    /**
     * Both the material id and the secret must be non-empty.
     */
    public static boolean openRecipeMaterial(Context context, String title, String mid,
                                             String secret, String src) {
        if (TextUtils.isEmpty(mid)) {

            return false;
        }

        if (TextUtils.isEmpty(secret)) {

            return false;
        }

        return true;
    }

    /**
     * Both the group id and the secret must be non-empty.
     */
    public static boolean openRecipeList(Context context, String gId, String secret,
                                         String title, String src) {
        if (TextUtils.isEmpty(gId)) {

            return false;
        }

        if (TextUtils.isEmpty(secret)) {

            return false;
        }
        return true;
    }

    /**
     * Both the recipe id and the secret must be non-empty; the refresh flag, src and from are
     * accepted as given.
     */
    public static boolean openRecipe(Context context, String title, String recipeid,
                                     String secret, String autoRefreshFlag, String src, int from) {
        if (TextUtils.isEmpty(recipeid)) {

            return false;
        }

        if (TextUtils.isEmpty(secret)) {

            return false;
        }
        return true;
    }

    /**
     * Both the food id and the secret must be non-empty.
     */
    public static boolean openFood(Context context, String title, String foodid,
                                   String secret, String autoRefreshFlag, String src, int from) {
        if (TextUtils.isEmpty(foodid)) {

            return false;
        }
        if (TextUtils.isEmpty(secret)) {

            return false;
        }

        return true;
    }

    /**
     * Needs a non-empty tid; the secret is not checked.
     */
    public static boolean openTrialReport(Context context, String tId, String secret) {
        if (TextUtils.isEmpty(tId)) {

            return false;
        }

        return true;
    }

    /**
     * Needs a non-empty pid; the secret is not checked.
     */
    public static boolean openEventPost(Context context, String pId, String secret) {
        if (TextUtils.isEmpty(pId)) {

            return false;
        }

        return true;
    }

    /**
     * Returns false only for a null BTUrl and otherwise true. The exception is a numeric field
     * that fails to parse: the NumberFormatException from Integer.valueOf is not caught, so the
     * call ends with that exception instead of a boolean.
     */
    public static boolean isValidateBTURL(BTUrl btUrl) {


        if (btUrl == null) {

            return false;
        } else {

            // The tests run in the same order as in loadBTUrl. Only the webview, open-webview and
            // module branches parse anything.
            if (btUrl.isWebView()) {

                String url = btUrl.mParams.get("url");
                String titleStyleStr = btUrl.mParams.get("titleBarStyle");
                String isAutoRefreshStr = btUrl.mParams.get("pullRefresh");
                String logTrackInfo = btUrl.mParams.get("logTrackInfo");

                int isAutoRefresh;
                if (!TextUtils.isEmpty(isAutoRefreshStr)) {
                    // A "pullRefresh" value such as "1" or " 1 " parses after trim. A value such
                    // as "yes" throws out of this method.
                    isAutoRefresh = Integer.valueOf(isAutoRefreshStr.trim());
                }
            } else if (btUrl.isCloseWeb()) {
            } else if (btUrl.isShare()) {
            } else if (btUrl.isInitShare()) {
            } else if (btUrl.isInitFontSize()) {
            } else if (btUrl.isPay()) {

                String tid = btUrl.mParams.get("tid");
                String tradeNo = btUrl.mParams.get("payType");
                String cbfun = btUrl.mParams.get("cbfun");

            } else if (btUrl.isOpenWebView()) {

                String url = btUrl.mParams.get("webinfo");
                String titleStyleStr = btUrl.mParams.get("titleBarStyle");
                String isAutoRefreshStr = btUrl.mParams.get("pullRefresh");

                int isAutoRefresh;
                // For open-webview, pullRefresh is parsed only when "webinfo" is present too, so a
                // missing webinfo skips the parse.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(isAutoRefreshStr)) {
                    isAutoRefresh = Integer.valueOf(isAutoRefreshStr.trim());
                }
            } else if ("module".equals(btUrl.mMode)) {
                Map<String, String> params = btUrl.mParams;
                String module = params.get("module");

                if ("photoselect".equals(module)) {
                    String cbfun = params.get("cbfun");
                    String countStr = params.get("count");
                    // The count is trimmed before the emptiness test, so a blank count such as "
                    // " becomes empty and is skipped rather than parsed.
                    countStr = countStr != null ? countStr.trim() : null;

                    int count;
                    if (!TextUtils.isEmpty(countStr)) {
                        // A non-numeric count such as "two" throws NumberFormatException from
                        // here, out of this method.
                        count = Integer.valueOf(countStr);
                    }
                } else if ("videoselect".equals(module)) {
                    String cbfun = params.get("cbfun");
                }

            }
        }
        // Every path that did not throw, including modules other than photo and video selection,
        // ends here with true.
        return true;
    }

    /**
     * From here on, each open* method returns true without looking at its arguments. So the
     * routeBTUrl branches that call them succeed once their sub_module matches.
     */
    public static boolean openMorePostTag(Context context) {
        return true;
    }

    public static boolean openQuestionList(Context context,
                                           String scope, String puId) {
        return true;
    }

    public static boolean openIdeaAnswerDetail(Context context, String aid) {
        return true;
    }

    public static boolean openParentingTaskDetail(Context context, String bid, String taskId) {
        return true;
    }

    /**
     * routeBTUrl reaches this only after bid has parsed as a long, so a bad bid never gets here.
     */
    public static boolean openPgntBirthPackageActivity(Context context, long bid) {
        return true;
    }

    public static boolean openParentCompletedTaskList(Context context, String bid,
                                                      String startIndexStr,
                                                      String startIdStr, String listId) {
        return true;
    }

    public static boolean openParentTaskDetail(Context context, String bid,
                                               String taskId,
                                               String itemId) {
        return true;
    }

    /**
     * Called only when both bid and the day count parsed. The days come straight from "preDate",
     * with no default.
     */
    public static boolean openPgntBabyChanges(Context context, long bid, int day) {
        return true;
    }

    /**
     * A bid of 0 arrives here when the "pre_baby_set" URL had no bid at all.
     */
    public static boolean openPgntBabySetting(Context context, long bid) {
        return true;
    }

    /**
     * The day argument is 280 when the URL had no "preDate".
     */
    public static boolean openPgntCare(Context context, long bid, int day) {
        return true;
    }

    /**
     * The week argument is 0 when the URL had no "week".
     */
    public static boolean openPgntMustReading(Context context, long bid, int week) {
        return true;
    }

    public static boolean openTaskList(Context context, String bid) {
        return true;
    }

    public static boolean openBabySetting(Context context) {
        return true;
    }

    /**
     * The playsound flag is true for the "fm" sub_module and false for "detail"; the result is
     * true either way.
     */
    public static boolean openAudioPlayActivity(Context context, String id,
                                                String extra, boolean playsound) {
        return true;
    }

    public static boolean openParentingNewsList(Context context, String puId, String extra) {
        return true;
    }

    public static boolean openPrenatalCare(Context context, String babyId) {
        return true;
    }

    public static boolean openMallGlobal(Context context) {
        return true;
    }

    public static boolean openMallCoupon(Context context, String titleName) {
        return true;
    }

    public static boolean openMallUserLike(Context context, String titleName) {
        return true;
    }

    public static boolean openMallSecKill(Context context, String setId) {
        return true;
    }

    public static boolean openMallNotice(Context context) {
        return true;
    }

    public static boolean openFeedback(Context context) {
        return true;
    }

    public static boolean openLib(Context context, String categoryId, String categoryType,
                                  String fromUser) {
        return true;
    }

    /**
     * Receives the id after the trailing digit characters were removed in routeBTUrl.
     */
    public static boolean openCommentList(Context context, String idStr, String itemType) {
        return true;
    }

    public static boolean openBaodouCheckIn(Context context) {
        return true;
    }

    public static boolean openEvaluationList(Context context, String evaId, String bid,
                                             String random,
                                             String nickName) {
        return true;
    }

    public static boolean openEvaluationDetail(Context context, String evaId, String bid,
                                               String random) {
        return true;
    }

    public static boolean openCommunity(Context context, String idStr) {
        return true;
    }

    public static boolean openEvent(Context context, String id, String extra) {
        return true;
    }

    public static boolean openBabyVaccine(Context context, String bId) {
        return true;
    }

    /**
     * Receives the title after URI decoding, or null when the URL had none.
     */
    public static boolean openPostTagDetail(Context context, String tidStr, String title) {
        return true;
    }

    public static boolean openBabyInvite(Context context, String code) {
        return true;
    }

    public static boolean openMallSaleTopic(Context context) {
        return true;
    }

    public static boolean openMallSaleHot(Context context) {
        return true;
    }

    public static boolean openMallSaleNew(Context context) {
        return true;
    }

    public static boolean openMamiyin(Context context) {
        return true;
    }

    public static boolean openMamiGou(Context context) {
        return true;
    }

    public static boolean openTimeline(Context context, String bid, String extra) {
        return true;
    }

    /**
     * Shared by the "brand" and "area" mall branches, which fill different argument positions and
     * leave the rest null.
     */
    public static boolean openMallArea(Context context, String setId, String brandId,
                                       String productId, String title,
                                       String trackerLog) {
        return true;
    }

    public static boolean openRecipeGroup(Context context, String gId) {
        return true;
    }

    public static boolean openRecipeFav(Context context, String type) {
        return true;
    }

    /**
     * The extra argument carries routeBTUrl's rqtstr, which loadBTUrl sets to an empty string.
     */
    public static boolean openGoodCart(Context context, String title, String extra) {
        return true;
    }

    public static boolean openMultBabyAdd(Context context, String isInvite) {
        return true;
    }

    public static boolean openCourse(Context context, String courseId, String extra) {
        return true;
    }

    public static boolean openMyCourse(Context context) {
        return true;
    }

    public static boolean openBabyGrowth(Context context, String id) {
        return true;
    }

    /**
     * The from argument is the source code passed to routeBTUrl, which is 0 when the call comes
     * from loadBTUrl.
     */
    public static boolean openNews(Context context, String title,
                                   String id, String mark,
                                   String isAutoRefreshStr, String src, int from) {
        return true;
    }

    public static boolean openCourseList(Context context, String puId) {
        return true;
    }

    public static boolean openMyOrder(Context context, String title, String order_status) {
        return true;
    }

    public static boolean openToolList(@NonNull Context context, String type) {
        return true;
    }

    public static boolean openChapter(Context context, String courseId, String extra) {
        return true;
    }


}
