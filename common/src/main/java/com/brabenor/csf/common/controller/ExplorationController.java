/*
 * Exposes network check tools. Ping and traceroute are started through ExplorationToolService and
 * answer at once with an id. The client uses that id to fetch output from explorationInfo/{id}, or
 * sends a DELETE to the same path to stop the run. Telnet returns its result directly instead.
 * Replies are wrapped by setData from the base controller.
 */
package com.brabenor.csf.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.ExplorationToolService;
import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.aop.LogAnnotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/bs/exploration")
public class ExplorationController extends CsfBaseController {

    @Autowired
    private ExplorationToolService explorationService;

    @LogAnnotation(targetType = "/bs/exploration", module = "exploration", operate = "i18n{log.operate.view}")
    @RequestMapping("")
    public String initMainView() {
        return "bs_exploration/exploration_main";
    }


    /**
     * ping 检查
     */
    @LogAnnotation(targetType = "/bs/exploration", module = "exploration", operate = "i18n{log.operate.exploration.ping}")
    @RequestMapping(value = "/ping", method = RequestMethod.POST)
    @ResponseBody
    public String executePing(@RequestBody JSONObject obj) {
        JSONObject result = new JSONObject();
        // Only the service's uuid is returned; the ping output itself is read later through
        // getDetectInfo.
        result.put("uuid", explorationService.executePing(obj.getString("ip")));
        return setData(result);
    }

    /**
     * traceroute 检查
     */
    @LogAnnotation(targetType = "/bs/exploration", module = "exploration", operate = "i18n{log.operate.exploration.traceroute}")
    @RequestMapping(value = "/traceroute", method = RequestMethod.POST)
    @ResponseBody
    public String executeTraceroute(@RequestBody JSONObject obj) {
        JSONObject result = new JSONObject();
        result.put("uuid", explorationService.executeTraceroute(obj.getString("ip")));
        return setData(result);
    }


    /**
     * telnet 检查
     */
    @LogAnnotation(targetType = "/bs/exploration", module = "exploration", operate = "i18n{log.operate.exploration.telnet}")
    @RequestMapping(value = "/telnet", method = RequestMethod.POST)
    @ResponseBody
    public String executeTelnet(@RequestBody JSONObject obj) {
        JSONObject result = new JSONObject();
        // Unlike ping and traceroute, the telnet result comes back in this response under info;
        // host and port come from the body's ip and port fields.
        result.put("info", explorationService.executeTelnet(obj.getString("ip"), obj.getString("port")));
        return setData(result);
    }

    @RequestMapping(value = "/explorationInfo/{id}", method = RequestMethod.GET)
    @ResponseBody
    public String getDetectInfo(@PathVariable("id") String id) {
        // The id is the uuid handed out by executePing or executeTraceroute.
        JSONObject result = explorationService.getExplorationInfo(id);
        return setData(result);
    }

    @RequestMapping(value = "/explorationInfo/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public void stopDetectInfo(@PathVariable("id") String id) {
        // Asks the service to stop the check with this id; the reply has no body.
        explorationService.stopExplorationInfo(id);
    }


}
