-- 页面标签解析脚本：htmlparse(html) 返回解析后的页面；出错时交给监控，返回 nil
local monitor

function setMonitor(m)
	monitor = m
end

function setPackagePath(path)
	package.path = path .. "/?.lua;" .. package.path
end

local function parse(html)
	return html
end

function htmlparse(html)
	local ok, result = pcall(parse, html)
	if ok then
		return result
	end
	if monitor then
		monitor:error(tostring(result))
		monitor:trace(debug.traceback())
	end
	return nil
end
